package app.sdk.pay.control.impl;

import android.support.v4.app.FragmentActivity;

import app.pay.qq.PayImpl;

/**
 * Pays through a channel the pay server charges directly: the order is created on the pay server, and its answer decides.
 */
public class DirectPay extends PayImpl {

    public DirectPay(FragmentActivity activity, int payId) {
        super(activity, payId);
    }

    @Override
    public boolean startPay() {
        if (!super.startPay()) {
            requestOrder();
        }
        return true;
    }

    public static class DirectPayFactory implements PayImplFactory {
        @Override
        public PayImpl create(FragmentActivity activity, int payId) {
            return new DirectPay(activity, payId);
        }
    }
}
