package cn.m4399.operate.antiaddiction.nameauth;

import cn.m4399.operate.nameauth.NameAuthRequester;
import cn.m4399.operate.nameauth.UnPerfectInfo;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Loads a tip window of the real-name flow by its key, through the name-auth text request.
 */
public class NameAuthService {

    /**
     * Exactly one callback method runs per request. onSuccess runs only when the answer's code is
     * 200 and it carries a "result" object. Any other answer and both transport failures end in
     * onFailure.
     */
    public static void request(String key, final NameAuthCallback callback) {
        NameAuthRequester.post(key, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optInt("code") == 200 && response.optJSONObject("result") != null) {
                    callback.onSuccess(new UnPerfectInfo().parse(response.optJSONObject("result")));
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String msg, Throwable throwable) {
                callback.onFailure();
            }
        });
    }

    /**
     * A failure carries no reason, so callers cannot tell a bad answer from a network error.
     */
    public interface NameAuthCallback {
        void onSuccess(UnPerfectInfo result);

        void onFailure();
    }
}
