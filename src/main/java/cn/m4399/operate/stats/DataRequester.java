package cn.m4399.operate.stats;

import android.support.v4.app.FragmentActivity;

import org.apache.http.Header;
import org.json.JSONObject;

import app.core.result.OperateResult;
import cn.m4399.operate.OperateCenter;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import sdk.net.http.client.HttpClientImpl;

/**
 * Fetches a user-center page's data. The result's code is 0 with the answer's result as data, 2
 * when the server cannot be reached, 5 when it answers with an error or no data.
 */
public class DataRequester {
    private final ResultCallback callback;

    public interface ResultCallback extends app.core.result.ResultCallback {
    }

    public DataRequester(FragmentActivity activity, ResultCallback callback) {
        this.callback = callback;
    }

    /** The player and the device and game. */
    public RequestParams buildFullParams() {
        RequestParams params = buildUserParams();
        params.put("device", SdkContext.getInstance().getDevice());
        params.put("game_key", OperateCenter.getInstance().getConfig().getGameKey());
        return params;
    }

    /** The player only. */
    public RequestParams buildUserParams() {
        RequestParams params = new RequestParams();
        params.put("uid", SdkContext.getInstance().getAccountInfo().getUid());
        params.put("state", SdkContext.getInstance().getAccountInfo().getState());
        return params;
    }

    public void postData(String url, RequestParams params) {
        new HttpClientImpl().post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject data = response.optJSONObject("result");
                if (response.optInt("code") == 200 && data != null) {
                    callback.onResult(new OperateResult(0, true, response.optString("message"), data));
                } else {
                    callback.onResult(new OperateResult(5, false, response.optString("message")));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onResult(new OperateResult(statusCode == 0 ? 2 : 5, false, String.valueOf(throwable)));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onResult(new OperateResult(statusCode == 0 ? 2 : 5, false, String.valueOf(throwable)));
            }
        });
    }
}
