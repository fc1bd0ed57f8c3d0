package cn.m4399.recharge.ui.fragment.abs;

import android.os.Bundle;

import cn.m4399.recharge.model.CouponModel;
import cn.m4399.recharge.model.PayChannel;

/**
 * Builds a channel's own pay page for the recharge under way.
 */
public abstract class FragmentCreator {

    public abstract TypeFragment create(boolean landscape, PayChannel channel);

    /** Hands the page its channel, and the amount and goods of the recharge under way. */
    protected static TypeFragment withArguments(TypeFragment fragment, PayChannel channel) {
        CouponModel model = CouponModel.getInstance();
        Bundle args = new Bundle();
        // channel must not be null. TypeFragment reads "channel_id" back, with -1 when it is
        // missing.
        args.putInt("channel_id", channel.getId());
        // The amount and goods are read from the model when the page is built, not when it is
        // shown.
        args.putString("money", model.getMoney());
        args.putString("subject", model.getSubject());
        fragment.setArguments(args);
        return fragment;
    }
}
