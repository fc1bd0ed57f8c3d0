package cn.m4399.operate.control.anti;

import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import sdk.net.http.client.HttpClientImpl;

/**
 * Posts the anti-addiction module's requests and hands their "code" and "result" on.
 */
class HttpRequester {
    private final AsyncHttpClient client = new HttpClientImpl();

    /**
     * url and callback must be set before send, because callback is read once here.
     */
    void send(RequestBuilder builder) {
        final RequestCallback callback = builder.callback;
        client.post(builder.url, new RequestParams(builder.params), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Any JSON answer counts as success here, so the callback must judge the code. A
                // missing "result" gives null data.
                callback.onSuccess(ResultCode.of(response.optInt("code")), response.optJSONObject("result"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Every failure maps to SERVER_ERR. The message is "null" when no throwable comes
                // with it.
                callback.onFailure(ResultCode.SERVER_ERR, String.valueOf(throwable));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onFailure(ResultCode.SERVER_ERR, responseString);
            }
        });
    }

    interface RequestCallback {
        void onSuccess(ResultCode rs, JSONObject data);

        void onFailure(ResultCode rs, String message);
    }

    static class RequestBuilder {
        private String url;
        /**
         * A LinkedHashMap keeps the parameters in the order they were added.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private RequestCallback callback;

        RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Numbers are sent as decimal strings.
         */
        RequestBuilder param(String key, long value) {
            return param(key, String.valueOf(value));
        }

        RequestBuilder param(String key, String value) {
            params.put(key, value);
            return this;
        }

        RequestBuilder callback(RequestCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
