package app.sdk.pay.request.spec;

import cn.m4399.recharge.thirdparty.http.RequestParams;

import org.json.JSONObject;

/**
 * One request to the pay server: where it goes, what it sends, and what its answer holds.
 */
public interface RequestSpec<T> {
    String getUrl();

    RequestParams getParams();

    T parseResult(JSONObject response);

    void onFinished(boolean success, int code);
}
