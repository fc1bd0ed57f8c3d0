/*
 * Pays through a web channel: the factory creates instances, and onPayResponse turns the server's
 * reply into a PayResult or hands it on as pending.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import app.pay.qq.PayImpl;

import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.NetworkUtils;
import sdk.core.pay.channel.web.handler.WebPayHandler;
import sdk.core.pay.session.UserSession;

import org.json.JSONObject;

/**
 * Pay through a web page.
 */
public class WebPay extends AbstractWebPay {
    /**
     * Lets PayImpl build a WebPay for a given activity and channel.
     */
    public static class WebPayFactory implements PayImpl.PayImplFactory {

        @Override
        public WebPay create(FragmentActivity activity, int payChannel) {
            return new WebPay(activity, payChannel);
        }
    }

    public WebPay(FragmentActivity activity, int channel) {
        super(activity, channel);

        payHandler = new WebPayHandler();
    }

    @Override
    protected void onPayResponse(String body, JSONObject content) {
        // These stay 0 and empty when the reply is non-null but neither successful nor carrying
        // msg=, for example stat success with order_stat 0.
        int code = 0;
        String message = "";
        // A body carrying "msg=" is handed on instead of being reported here
        boolean invisibleUrl =
                NetworkUtils.contains(body, "msg=");

        // Saves the register phone to the default shared preferences whenever one is known, before
        // the result is decided.
        if (UserSession.getRegisterPhone() != null) {
            PreferenceManager.getDefaultSharedPreferences(SdkContext.getInstance().getContext())
                    .edit()
                    .putString("REGISTERPHONE", UserSession.getRegisterPhone())
                    .apply();
        }
        if (content == null) {
            code = PayResult.FAILED;
            message = getResultMessage(PayResult.FAILED);
        } else if (content.optString("stat").equals("success")
                && content.optString("order_stat").equals("1") && !invisibleUrl) {
            code = PayResult.SUCCESS;
            message = getResultMessage(PayResult.SUCCESS);
        } else {
            // With msg= the reply goes to handlePendingResult and finishWithResult is skipped,
            // even when stat and order_stat report success.
            if (invisibleUrl) {
                handlePendingResult();
                return;
            }
        }
        finishWithResult(new PayResult(payChannel, code, message, orderInfo, null));
    }
}
