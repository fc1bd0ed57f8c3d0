package app.sdk.pay.control.impl;

import android.support.v4.app.FragmentActivity;

import app.pay.qq.PayImpl;

/**
 * Pays through a channel the pay server charges directly, as the default pay does.
 */
public class DirectPay extends DefaultPay {

    public DirectPay(FragmentActivity activity, int payId) {
        super(activity, payId);
    }

    public static class DirectPayFactory implements PayImplFactory {
        @Override
        public PayImpl create(FragmentActivity activity, int payId) {
            return new DirectPay(activity, payId);
        }
    }
}
