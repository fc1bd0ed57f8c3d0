package app.fragment;

import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.ui.fragment.abs.FragmentCreator;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardMissFragment;

/**
 * The page of the card channels taken together: a card type is picked, then the card's number
 * and password.
 */
public class RangeFragmentCreator extends FragmentCreator {
    @Override
    public TypeFragment create(boolean landscape, PayChannel channel) {
        return withArguments(new MultiCardMissFragment(), channel);
    }
}
