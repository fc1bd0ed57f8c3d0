/*
 * Opens a QQ chat with customer service after a short loading pause, and tells the server to close
 * an alert. openQq picks the number, shows a cancelable loading dialog and posts openQqTask on a
 * Handler with a 2000 ms delay. When the task runs, it launches the chat only if that dialog is
 * still showing, so cancelling the dialog stops the launch. closeAlert posts the device code and
 * account state, reports the outcome through CloseAlertCallback, and sets the account's user flag
 * to 1 on success. The Handler is created in the constructor and so runs tasks on the looper of
 * the thread that builds the helper.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.DialogUtils;
import sdk.net.http.client.HttpClientImpl;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.DeviceUtils;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 打开客服 QQ 及关闭提示的帮助工具
 */
public class QqServiceHelper {

    /**
     * Created by openQq. openQqTask reads it as the sign that the launch was not cancelled and
     * then sets it back to null.
     */
    private FtnnProgressDialog progressDialog;
    private Handler handler;
    private String qqNumber;
    private Context context;
    /**
     * Runs on the handler after the delay. It returns without doing anything when the dialog is
     * gone or no longer showing, which is how a cancel or any other dismissal aborts the launch.
     */
    Runnable openQqTask = new Runnable() {
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                return;
            }
            progressDialog = null;

            // When the client is not installed, or starting the chat intent throws (for example
            // when no activity handles the uri), the user sees the install-QQ message instead.
            if (DeviceUtils.isQqInstalled(context)) {
                try {
                    String uri;
                    // The QQ chat uri is opened with qqNumber: the account's VIP QQ, else the
                    // configured service QQ.
                    if (!TextUtils.isEmpty(qqNumber)) {
                        uri = "mqqwpa://im/chat?chat_type=wpa" + "&uin="
                                + qqNumber;
                    } else {
                        uri = SdkContext.getInstance().getLoginConfig().getQqFallbackUrl();
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    context.startActivity(intent);
                } catch (Exception e) {
                    DialogUtils.showMessage(context,
                            ResourceUtils.getString("m4399_ope_warn_install_qq"));
                }
            } else {
                DialogUtils.showMessage(context,
                        ResourceUtils.getString("m4399_ope_warn_install_qq"));
            }
        }
    };

    public QqServiceHelper() {
        handler = new Handler();
    }

    public void openQq(Context context) {
        this.context = context;
        // The account's VIP QQ is preferred over the configured service QQ number.
        qqNumber = TextUtils.isEmpty(
                SdkContext.getInstance().getAccountInfo().getVipQq()) ? SdkContext.getInstance().getLoginConfig()
                .getServiceQq() : SdkContext.getInstance().getAccountInfo().getVipQq();
        // When both sources are empty, a message says no service QQ is available, and neither a
        // dialog nor a task is started.
        if (TextUtils.isEmpty(qqNumber)) {
            DialogUtils.showMessage(context, ResourceUtils.getString("m4399_ope_no_client_qq"));
        } else {
            progressDialog = FtnnProgressDialog.showDialog(context,
                    ResourceUtils.getString("m4399_ope_opening_qq"));
            progressDialog.setOnCancelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    progressDialog.dismiss();
                    // removeCallbacks takes out the pending launch, and
                    // removeCallbacksAndMessages(null) also clears anything else queued on this
                    // handler.
                    handler.removeCallbacks(openQqTask);
                    handler.removeCallbacksAndMessages(null);
                }
            });
            handler.postDelayed(openQqTask, 2000);
        }
    }

    public interface CloseAlertCallback {
        /**
         * success is true only for a reply with code 200, and errorString is then empty. Otherwise
         * errorString holds the server message or a generic submit-failure text.
         */
        void onComplete(boolean success, String errorString);
    }

    /**
     * Every outcome calls callback, so it must not be null.
     */
    public void closeAlert(final CloseAlertCallback callback) {
        AsyncHttpClient httpService = new HttpClientImpl();
        RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().getDeviceCode());
        params.put("state", SdkContext.getInstance().getAccountInfo().getState());
        Logger.debug("closeAlert params: " + params);
        httpService.post(ApiUrls.closeAlertUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.onComplete(false, ResourceUtils
                        .getString("m4399_ope_perfect_info_submit_fail"));
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Example: a reply with code 200 sets the user flag to 1 and reports success. A
                // reply with code 500 and a message reports failure with that message, or with an
                // empty string if the message is missing. A null body reports the generic failure
                // text.
                if (response != null && response.optInt("code") == 200) {
                    SdkContext.getInstance().getAccountInfo().setUserFlag(1);
                    callback.onComplete(true, "");
                } else {
                    String errorMessage = response != null ? response.optString("message")
                            : ResourceUtils.getString("m4399_ope_perfect_info_submit_fail");
                    callback.onComplete(false, errorMessage);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                callback.onComplete(false, ResourceUtils
                        .getString("m4399_ope_perfect_info_submit_fail"));
            }
        });
    }
}
