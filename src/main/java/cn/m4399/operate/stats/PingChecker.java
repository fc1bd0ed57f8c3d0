package cn.m4399.operate.stats;

import org.apache.http.Header;
import org.json.JSONObject;

import app.core.result.OperateResult;
import app.core.result.ResultCallback;
import cn.m4399.operate.device.NetworkStatus;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import sdk.net.http.client.HttpClientImpl;

/**
 * Asks the server whether the player has news (unread messages): success when there is, with the
 * page that shows it.
 */
public class PingChecker {
    private PingCallback receiver;
    private boolean answered;
    private boolean lastNews;
    private NetworkStatus lastStatus;

    public interface PingCallback {
        void onResult(boolean success, NetworkStatus status);
    }

    /** The receiver gets every answer after the check's own callback, and at once one that came before it. */
    public void setCallback(PingCallback receiver) {
        this.receiver = receiver;
        if (answered) {
            receiver.onResult(lastNews, lastStatus);
        }
    }

    /** The check as the ball asks it: a success when there is news. */
    public void check(final ResultCallback callback) {
        check(new PingCallback() {
            @Override
            public void onResult(boolean success, NetworkStatus status) {
                callback.onResult(new OperateResult(success ? 0 : 2, success, ""));
            }
        });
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
                String url = result == null ? "" : result.optString("url");
                answer(callback, news, url.isEmpty() ? null : new NetworkStatus(url));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                answer(callback, false, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                answer(callback, false, null);
            }
        });
    }

    private void answer(PingCallback callback, boolean news, NetworkStatus status) {
        callback.onResult(news, status);
        answered = true;
        lastNews = news;
        lastStatus = status;
        if (receiver != null) {
            receiver.onResult(news, status);
        }
    }
}
