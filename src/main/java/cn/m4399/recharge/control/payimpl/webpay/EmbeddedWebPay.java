package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import app.pay.qq.PayImpl;

/**
 * Pays on WeChat's H5 page (54).
 */
public class EmbeddedWebPay extends AbstractWebPay {

    public EmbeddedWebPay(FragmentActivity activity, int channel) {
        super(activity, channel);
    }

    /**
     * Uses the glass page and its listener in place of the plain page's callback.
     */
    @Override
    protected void showPage(String url) {
        GlassPayWebDialog page = GlassPayWebDialog.newInstance(url);
        page.setListener(this);
        page.show(activity.getSupportFragmentManager(), "pay_web");
    }
    /**
     * Builds this pay for channels the pay config maps to it.
     */
    public static class EmbeddedWebPayFactory implements PayImpl.PayImplFactory {
        @Override
        public PayImpl create(FragmentActivity activity, int payId) {
            return new EmbeddedWebPay(activity, payId);
        }
    }
}
