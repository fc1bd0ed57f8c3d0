package app.sdk.pay.control.request;

import app.sdk.pay.request.spec.RequestSpec;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;

import org.json.JSONObject;

/**
 * Creates an order on the pay server; its answer holds the order id and, for some channels, the
 * url to pay at.
 */
public class OrderRequest implements RequestSpec<JSONObject> {
    private final RequestParams params;

    public OrderRequest(RequestParams params) {
        this.params = params;
    }

    @Override
    public String getUrl() {
        return System.getProperty("pay.notify.base", "https://pay.vendor.example") + "/sdk_pay_order.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    @Override
    public JSONObject parseResult(JSONObject response) {
        return response;
    }

    @Override
    public void onFinished(boolean success, int code) {
        Logger.debug("Order request finished: " + success + ", " + code);
    }
}
