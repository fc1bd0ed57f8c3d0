package pay.sdk.core.service.presenter.sms;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.CouponModel;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.fragment.concrete.confirm.CaptchaView;
import cn.m4399.recharge.utils.common.ResourceUtils;
import org.apache.http.Header;
import org.json.JSONObject;
import pay.sdk.core.service.presenter.PayPresenter;
import sdk.core.pay.session.UserSession;

/**
 * The carrier's SMS captcha: the pay server sends a captcha to the phone given, checks the code
 * typed, and only a passed check goes on to pay. A wrong code answers 5, a failed check 6.
 */
public class SmsCaptchaPresenter extends PayPresenter {
    private CaptchaView view;
    private CouponModel order;
    private String token;

    public SmsCaptchaPresenter(FragmentActivity activity, int channelId) {
        super(activity, channelId);
    }

    public void attach(CaptchaView view) {
        this.view = view;
    }

    /**
     * Keeps the order for handleResult to pay. The send's answer goes to the view given here;
     * verify answers the view set by attach.
     */
    public void requestCaptcha(CouponModel order, final CaptchaView captchaView) {
        this.order = order;
        RequestParams params = new RequestParams();
        params.put("phone", UserSession.getRegisterPhone());
        params.put("money", order.getMoney());
        params.put("pay_channel", String.valueOf(channelId));
        // Each request makes its own AsyncHttpClient and answers on its callbacks.
        post("send", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a stat of exactly "success" counts as sent; a missing or other stat is a
                // failed send.
                boolean sent = "success".equals(response.optString("stat"));
                if (sent) {
                    // The token changes only on a sent captcha, so a failed send leaves any
                    // earlier token in place.
                    token = response.optString("captcha_token");
                }
                captchaView.onCaptchaSent(sent, response.optString("msg"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A request that got no answer reads as not sent, with the no-network text.
                captchaView.onCaptchaSent(false, ResourceUtils.getString("m4399_rec_result_no_network"));
            }
        });
    }

    public String captchaToken() {
        return token;
    }

    /**
     * attach must have been called first, since the answer goes to the attached view.
     */
    public void verify(String code) {
        RequestParams params = new RequestParams();
        // This is the token of the last sent captcha, or null if none was sent.
        params.put("captcha_token", token);
        params.put("captcha", code);
        post("verify", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                boolean passed = "success".equals(response.optString("stat"));
                // A pass reports code 0; a failure reports the server's code, or 6 when it gives
                // none.
                view.onVerifyResult(passed, passed ? 0 : response.optInt("code", 6), response.optString("msg"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A verify that got no answer counts as a failed check, code 6.
                view.onVerifyResult(false, 6, ResourceUtils.getString("m4399_rec_result_no_network"));
            }
        });
    }

    /** A passed check pays the order through the channel. */
    public void handleResult(boolean passed, int code, String message) {
        if (passed) {
            pay(order, null);
        }
    }

    private void post(String action, RequestParams params, JsonHttpResponseHandler handler) {
        // The base comes from the pay.notify.base property, with a built-in default; the action
        // goes in as ac, such as "?ac=send".
        new AsyncHttpClient().post(System.getProperty("pay.notify.base", "https://pay.vendor.example")
                + "/sdk_pay_sms.php?ac=" + action, params, handler);
    }
}
