/*
 * Fetches the real-name authentication texts from the server and routes the outcome. When the
 * config switch is off, a warning dialog is shown and no request is made. Otherwise post sends the
 * account state, device id and a window key to NAME_AUTH_TEXT. The JSON handler then either parses
 * the reply's "result" object into a NameAuthResult for the callback, or shows an error dialog and
 * calls onCancel on the success listener. post takes the handler as an argument, so each caller
 * decides how the reply is read.
 */
package cn.m4399.operate.nameauth;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

import sdk.net.http.client.HttpClientImpl;

import org.apache.http.Header;
import org.json.JSONObject;

public class NameAuthRequester {

    /**
     * 获取实名文案
     */
    public static void fetchNameAuthText(final OperateCenter.NameAuthSuccessListener successListener, final NameAuthCallback callback) {

        // This is a precondition. When it fails, the user only sees the warning, and neither the
        // callback nor the success listener is called.
        if (!SdkContext.instance().getConfig().isNameAuthOn()) {
            DialogUtils.show(SdkContext.instance().getActivity(), ResourceUtils.getString("m4399_ope_name_auth_warn"));
            return;
        }

        post("sdk_smrz_window", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.info("getNameAuthText SUCCESS RESULT: " + response);
                // Only code 200 together with a non-null "result" reaches the callback. A 200
                // reply without "result" is treated as a cancel.
                if (response.optInt("code") == 200) {
                    if (response.optJSONObject("result") != null) {
                        // callback is not null-checked here, so callers must pass one.
                        callback.onNameAuthResult(new NameAuthResult().parse(response.optJSONObject("result")));
                    } else {
                        if (successListener != null) {
                            successListener.onCancel();
                        }
                    }

                } else {
                    // The server's "message" is shown when the reply has one; otherwise a local
                    // error string is shown.
                    DialogUtils.show(SdkContext.instance().getActivity(), response.optString("message", ResourceUtils.getString("m4399_rec_result_error_data")));

                    if (successListener != null) {
                        successListener.onCancel();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Both failure overloads, for a JSON error body and for a plain string body, end
                // the same way: a dialog, then onCancel if a listener was given.
                DialogUtils.show(SdkContext.instance().getActivity(), ResourceUtils.getString("m4399_rec_result_faile_fetch_online_date"));

                if (successListener != null) {
                    successListener.onCancel();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String msg, Throwable throwable) {
                DialogUtils.show(SdkContext.instance().getActivity(), ResourceUtils.getString("m4399_rec_result_faile_fetch_online_date"));

                if (successListener != null) {
                    successListener.onCancel();
                }
            }
        });
    }

    /**
     * Posts the name-auth text request for a window's key: the form's texts, or a tip window's.
     */
    public static void post(String key, JsonHttpResponseHandler handler) {
        AsyncHttpClient httpClient = new HttpClientImpl();

        RequestParams params = new RequestParams();

        // The three form fields are state, device and key. The request is asynchronous, so the
        // handler methods run after post has returned.
        params.add("state", SdkContext.instance().getAccountInfo().getState());
        params.add("device", SdkContext.instance().getDeviceId());
        params.add("key", key);

        httpClient.post(NameAuthUrls.NAME_AUTH_TEXT, params, handler);
    }

    /**
     * Receives the parsed texts, and only on the successful path.
     */
    public interface NameAuthCallback {
        void onNameAuthResult(NameAuthResult result);
    }

}
