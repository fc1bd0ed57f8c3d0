package cn.m4399.operate.stats;

import android.content.Context;

import org.apache.http.Header;
import org.json.JSONObject;

import cn.m4399.operate.OperateCenter;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import sdk.net.http.client.HttpClientImpl;

/**
 * Loads the game's config (operate and recharge parts) from the server.
 */
public class ConfigLoader {
    public interface ConfigCallback {
        void onConfigLoaded(JSONObject config);

        void onConfigFailed();
    }

    private final Context context;

    public ConfigLoader(Context context) {
        this.context = context;
    }

    /** preload: loaded ahead, at start-up, rather than for the action that needs it now. */
    public void load(boolean preload, final ConfigCallback callback) {
        RequestParams params = new RequestParams();
        params.put("game_key", OperateCenter.getInstance().getConfig().getGameKey());
        params.put("package", context.getPackageName());
        params.put("device", SdkContext.getInstance().getDevice());
        params.put("preload", preload ? "1" : "0");
        new HttpClientImpl().post(ApiUrls.CONFIG_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                if (response.optInt("code") == 200 && result != null) {
                    callback.onConfigLoaded(result);
                } else {
                    callback.onConfigFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Logger.debug("load config, onFailure: " + statusCode);
                callback.onConfigFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.debug("load config, onFailure: " + statusCode);
                callback.onConfigFailed();
            }
        });
    }
}
