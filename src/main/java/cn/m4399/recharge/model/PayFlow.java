package cn.m4399.recharge.model;

import cn.m4399.recharge.model.callback.PayListener;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/**
 * A channel page's pay flow.
 */
public final class PayFlow {
    private PayFlow() {
    }

    /** PayListener under the channel pages' names: the next page, or back (onReturn). */
    public interface Listener extends PayListener {
        void onReturn(BaseFragment fragment, int type);

        /**
         * Routes PayListener's onBack to onReturn, so pages implement only onReturn.
         */
        @Override
        default void onBack(BaseFragment fragment, int type) {
            onReturn(fragment, type);
        }
    }
}
