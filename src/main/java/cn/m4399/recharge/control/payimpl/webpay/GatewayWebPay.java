package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import app.pay.qq.PayImpl;

/**
 * Pays on a card gateway page (160 to 163, 222).
 */
public class GatewayWebPay extends AbstractWebPay {

    public GatewayWebPay(FragmentActivity activity, int channel) {
        super(activity, channel);
    }

    @Override
    protected void showPage(String url) {
        // Uses the card page and its listener in place of the plain page's callback.
        CardlPayWebDialog page = CardlPayWebDialog.newInstance(url);
        page.setListener(this);
        page.show(activity.getSupportFragmentManager(), "pay_web");
    }
    public static class GatewayWebPayFactory implements PayImpl.PayImplFactory {
        @Override
        public PayImpl create(FragmentActivity activity, int payId) {
            return new GatewayWebPay(activity, payId);
        }
    }
}
