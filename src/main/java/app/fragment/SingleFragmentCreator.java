package app.fragment;

import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.ui.fragment.abs.FragmentCreator;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardMissFragment;

/**
 * The page of a channel with one card type: the card's number and password.
 */
public class SingleFragmentCreator extends FragmentCreator {
    @Override
    public TypeFragment create(boolean landscape, PayChannel channel) {
        return withArguments(new SingleCardMissFragment(), channel);
    }
}
