package app.sdk.pay.control.impl;

import android.support.v4.app.FragmentActivity;

import app.pay.qq.PayImpl;

/**
 * Pays through the youbi balance (channel 0) and any channel with no page of its own: the order is created on the pay server, and its answer decides.
 */
public class DefaultPay extends PayImpl {

    public DefaultPay(FragmentActivity activity, int payId) {
        super(activity, payId);
    }

    @Override
    public boolean startPay() {
        if (!super.startPay()) {
            requestOrder();
        }
        return true;
    }

    public static class DefaultPayFactory implements PayImplFactory {
        @Override
        public PayImpl create(FragmentActivity activity, int payId) {
            return new DefaultPay(activity, payId);
        }
    }
}
