package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import app.pay.qq.PayImpl;

/**
 * Pays on a page the pay server redirects to (76, 126, 136).
 */
public class RedirectWebPay extends AbstractWebPay {

    /**
     * Keeps AbstractWebPay's plain page.
     */
    public RedirectWebPay(FragmentActivity activity, int channel) {
        super(activity, channel);
    }

    public static class RedirectWebPayFactory implements PayImpl.PayImplFactory {
        @Override
        public PayImpl create(FragmentActivity activity, int payId) {
            return new RedirectWebPay(activity, payId);
        }
    }
}
