package cn.m4399.operate.control.syncuser;

import android.app.Activity;
import android.app.Dialog;

import org.apache.http.Header;
import org.json.JSONObject;

import cn.m4399.operate.control.accountcenter.AccountCallback;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.ResourceUtils;
import sdk.net.http.client.HttpClientImpl;

/**
 * Syncs the proposed game account on the server and logs it in.
 */
public class SyncUserHelper {
    public interface SyncCallback {
        void onSyncFinished(boolean success, String message);
    }

    public static void syncUser(final Activity activity, String uid, String state, final Dialog dialog,
            final SyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("state", state);
        params.put("device", SdkContext.getInstance().getDevice());
        new HttpClientImpl().post(ApiUrls.SYNC_USER, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                // Only code 200 with a "result" object is a success; any other answer leaves the
                // dialog open and shows the server's message.
                boolean success = response.optInt("code") == 200 && result != null;
                if (success) {
                    // The dialog is dismissed before the login result is reported.
                    dialog.dismiss();
                    AccountCallback.onLoginResult(true, 16,
                            SdkContext.getInstance().getAccountInfo().applyLogin(result), activity);
                } else {
                    DialogUtils.showMessage(activity, response.optString("message"));
                }
                // The callback is optional and runs last, getting the server's message in both
                // outcomes.
                if (callback != null) {
                    callback.onSyncFinished(success, response.optString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                failed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failed();
            }

            private void failed() {
                // Both transport failures show a local network-error text instead of a server
                // message, and leave the dialog open.
                String message = ResourceUtils.getString("m4399_ope_verify_network_err_text");
                DialogUtils.showMessage(activity, message);
                if (callback != null) {
                    callback.onSyncFinished(false, message);
                }
            }
        });
    }
}
