/*
 * Sends a game activation code to the activation API and reports the outcome through an
 * ActivationCallback. An empty code is rejected locally without any request. The request carries
 * the device parameter, the code and, when present, the account's state. A reply with code 200
 * marks the session account as activated; any other reply or a transport failure reports false
 * with a message.
 */
package cn.m4399.operate.control.accountcenter;

import android.text.TextUtils;

import cn.m4399.operate.device.AccountInfo;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

import org.apache.http.Header;
import org.json.JSONObject;

import sdk.net.http.client.HttpClientImpl;

/**
 * 游戏激活码校验管理类
 */
public class GameActivator {

    public void activateGame(String activationCode, final ActivationCallback callback) {
        if (TextUtils.isEmpty(activationCode)) {
            // Covers both null and "" codes, since TextUtils.isEmpty treats them alike.
            callback.onResult(false, ResourceUtils.getString("m4399_ope_activation_no_null"));
            return;
        }

        AsyncHttpClient client = new HttpClientImpl();
        RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().getDeviceParam());
        params.put("action_code", activationCode);

        AccountInfo account = SdkContext.getInstance().getAccountInfo();
        // State is sent only when non-empty, so an account without one is activated by device and
        // code alone.
        if (!TextUtils.isEmpty(account.getState())) {
            params.put("state", account.getState());
        }

        Logger.d("activateGame params: " + params);
        client.post(ApiUrls.ACTIVATE_GAME, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                super.onFailure(i, headers, throwable, jsonObject);
                callback.onResult(false, ResourceUtils.getString("m4399_ope_activation_activate_failure"));
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject response) {
                super.onSuccess(i, headers, response);
                if (response != null && response.optInt("code") == 200) {
                    // The account is flagged activated before the callback runs, so the caller
                    // already sees the new flag.
                    SdkContext.getInstance().getAccountInfo().setActivated(true);
                    callback.onResult(true, ResourceUtils.getString("m4399_ope_activation_activate_success"));
                } else {
                    // For a non-200 JSON reply the server's message field is passed on; optString
                    // yields "" when that field is absent. A null reply falls back to the local
                    // failure string.
                    String msg = response != null ? response.optString("message")
                            : ResourceUtils.getString("m4399_ope_activation_activate_failure");
                    callback.onResult(false, msg);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                // Both failure overloads report the same local failure string, whatever the body
                // type.
                callback.onResult(false, ResourceUtils.getString("m4399_ope_activation_activate_failure"));
            }
        });
    }

    public interface ActivationCallback {
        void onResult(boolean isSuccess, String msg);
    }

}
