package pay.sdk.core.service.request;

import app.sdk.pay.request.spec.RequestSpec;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;

import org.json.JSONObject;

/**
 * Asks the pay server for the user's youbi balance, such as "12.00".
 */
public class YoubiBalanceRequest implements RequestSpec<String> {
    private final RequestParams params;

    public YoubiBalanceRequest(RequestParams params) {
        this.params = params;
    }

    @Override
    public String getUrl() {
        // This uses the same pay.notify.base property and default as the SMS captcha calls.
        return System.getProperty("pay.notify.base", "https://pay.vendor.example") + "/sdk_pay_balance.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    @Override
    public String parseResult(JSONObject response) {
        // A missing balance reads as "0".
        return response.optString("balance", "0");
    }

    @Override
    public void onFinished(boolean success, int code) {
        Logger.debug("Balance request finished: " + success + ", " + code);
    }
}
