package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.m4399.recharge.model.Coupon;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.List;

/**
 * Coupon rows: name, value and term; a coupon still to receive is covered by its mask, which tells
 * the time left before it can be received, or that it is received.
 */
public class CouponAdapter extends RowAdapter<Coupon> {
    private String chosenId;

    public CouponAdapter(Context context, List<Coupon> coupons) {
        super(context, "m4399_ope_coupon_item", coupons);
    }

    public void setCoupons(List<Coupon> coupons) {
        setData(coupons);
    }

    /** The coupon the recharge has chosen; its row is marked. */
    public void setChosenId(String id) {
        chosenId = id;
        notifyDataSetChanged();
    }

    @Override
    protected void bind(View view, Coupon coupon) {
        setText(view, "coupon_name", coupon.getName());
        setText(view, "coupon_value", String.valueOf(coupon.getPayoff()));
        setText(view, "coupon_term", coupon.getTerm());
        TextView mask = (TextView) view.findViewById(ResourceUtils.getId("coupon_get_mask"));
        mask.setVisibility(coupon.isMaskVisible() ? View.VISIBLE : View.GONE);
        // Rows are recycled, so the background is always set, with 0 clearing a mark left by
        // another coupon.
        view.setBackgroundColor(coupon.getId().equals(chosenId) ? 0xfffff0dc : 0);
        // The mask text is set on every bind for the same reason, even when the mask is hidden.
        if (coupon.isReceived()) {
            mask.setText(ResourceUtils.getString("m4399_ope_coupon_received"));
        } else if (coupon.getDelay() > 0) {
            // The delay is split by 60. For example, 125 gives 2 and 5.
            mask.setText(String.format(ResourceUtils.getString("m4399_ope_coupon_delay"), coupon.getDelay() / 60, coupon.getDelay() % 60));
        } else {
            mask.setText(ResourceUtils.getString("m4399_ope_coupon_go_get"));
        }
    }
}
