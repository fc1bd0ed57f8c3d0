package cn.m4399.recharge.model.callback;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/**
 * A pay's way through its pages: the next page, or back to the one before.
 */
public interface PayListener {
    /**
     * Each call carries the page to go to and its type.
     */
    void onNext(BaseFragment fragment, int type);

    void onBack(BaseFragment fragment, int type);
}
