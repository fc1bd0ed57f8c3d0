package cn.m4399.operate.stats;

import org.apache.http.Header;
import org.json.JSONObject;

import cn.m4399.operate.device.NetworkStatus;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import sdk.net.http.client.HttpClientImpl;

/**
 * Asks the server whether the player has news (unread messages): success when there is, with the
 * page that shows it.
 */
public class PingChecker {

    public interface PingCallback {
        void onResult(boolean success, NetworkStatus status);
    }

    public void check(final PingCallback callback) {
        RequestParams params = new RequestParams();
        params.put("state", SdkContext.getInstance().getAccountInfo().getState());
        params.put("device", SdkContext.getInstance().getDevice());
        new HttpClientImpl().post(ApiUrls.NOTICE_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                boolean news = response.optInt("code") == 200 && result != null && result.optInt("unread") > 0;
                callback.onResult(news, new NetworkStatus(result == null ? "" : result.optString("url")));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onResult(false, new NetworkStatus(""));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onResult(false, new NetworkStatus(""));
            }
        });
    }
}
