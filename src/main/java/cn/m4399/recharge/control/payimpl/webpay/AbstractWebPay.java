package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import app.pay.qq.PayImpl;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayCallback;
import org.json.JSONObject;
import sdk.core.pay.channel.web.handler.WebPayHandler;

/**
 * A pay on a web page: the order is created, its pay url opens in a web page, and the page's
 * result url has the pay server asked about the order.
 */
public abstract class AbstractWebPay extends PayImpl implements PayCallback {
    protected WebPayHandler payHandler;
    protected final int payChannel;
    protected String orderInfo;

    public AbstractWebPay(FragmentActivity activity, int channel) {
        super(activity, channel);
        payChannel = channel;
    }

    @Override
    public boolean startPay() {
        // A false from super.startPay leads to the order request. This method reports started
        // either way.
        if (!super.startPay()) {
            requestOrder();
        }
        return true;
    }

    @Override
    protected void onOrderCreated(JSONObject result) {
        // The result's "url" is both the page opened and the order info passed with every result.
        orderInfo = result.optString("url");
        showPage(orderInfo);
    }

    /** Opens url in the plain pay web page. */
    protected void showPage(String url) {
        NormalPayWebDialog page = NormalPayWebDialog.newInstance(false, url, payChannel);
        page.setCallback(this);
        // Every web pay page shares the tag "pay_web".
        page.show(activity.getSupportFragmentManager(), "pay_web");
    }

    @Override
    public void onResult(int code, String message) {
        finishWithResult(new PayResult(payChannel, code, message, orderInfo, null));
    }

    @Override
    public void onResultUrl(String url) {
        // The url itself is not read. The pay server is asked about the order instead.
        queryPayResult();
    }

    @Override
    public void onCancelled() {
        // A closed page ends the pay as cancelled, with the stock message for that code.
        finishWithResult(new PayResult(payChannel, PayResult.CANCELLED, getResultMessage(PayResult.CANCELLED), orderInfo, null));
    }

    protected String getResultMessage(int code) {
        return PayResult.getMessage(code);
    }

    protected void handlePendingResult() {
        // A pending pay ends the flow with PENDING and no PayResult.
        finishPay(PayResult.PENDING);
    }

    protected void finishWithResult(PayResult result) {
        finishPay(result.getCode());
    }
}
