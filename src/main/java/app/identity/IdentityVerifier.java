/*
 * Posts a request described by a RequestSpec and turns the server's JSON reply into a single
 * outcome for a VerifyCallback, stepping in when the server asks for a captcha or shows an
 * anti-addiction notice. sendRequest posts the spec and hands any parsed reply to handleResponse,
 * which branches on the reply's "stat" field. A "request_unusual" reply opens a captcha dialog;
 * fetching its image and checking the typed code share one cookie store, and a passed check reruns
 * sendRequest. An "idcard_*" reply shows a notice dialog that can lead to name authentication, and
 * closing that notice reports the failure.
 */
package app.identity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.nameauth.NameAuthRequester;
import cn.m4399.operate.nameauth.NameAuthResult;
import cn.m4399.operate.control.accountcenter.AccountHelper;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.widget.NameAuthenticationDialog;
import cn.m4399.operate.ui.widget.PreventAddictionDialog;
import cn.m4399.operate.ui.widget.WapDialog;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.model.AddictionInfo;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.BinaryHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.PersistentCookieStore;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnIDCodeDialog;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.ui.widget.ToastHelper;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

import app.sdk.pay.request.spec.RequestSpec;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发起请求，并处理验证码与防沉迷提示。
 */
public class IdentityVerifier<Type> {
    /**
     * 请求时不显示进度框
     */
    public static int FLAG_QUIET = 2;
    /**
     * 请求异常时不弹出验证码框
     */
    public static int FLAG_NO_PROMPT = 2 << 1;
    /**
     * 请求成功时回调的返回码
     */
    public static int resultCode = 0;
    /**
     * Checked for null before the progress, captcha, link and name-auth dialogs are opened, which
     * are then skipped.
     */
    private Context context;
    private RequestSpec<Type> requestSpec;
    private VerifyCallback<Type> callback;
    /**
     * Created once per verifier and given to both captcha requests, so cookies the server sets
     * while serving the image are sent back with the check.
     */
    private PersistentCookieStore cookieStore;
    /**
     * Bit set tested by isQuiet and isNoPrompt; it stays 0 when only startRequestWithTitle is used
     * on a new instance, so the progress dialog shows and the captcha may be offered.
     */
    private int requestFlags;
    /**
     * Text of the progress dialog shown in onStart.
     */
    private String title;

    public IdentityVerifier(Context context, RequestSpec<Type> requestSpec, VerifyCallback<Type> callback) {
        this.context = context;
        this.requestSpec = requestSpec;
        this.callback = callback;
        this.cookieStore = new PersistentCookieStore();
    }

    /**
     * Leaves requestFlags as they are, so flags from an earlier startRequest call on this instance
     * still apply.
     */
    public void startRequestWithTitle(String title) {
        this.title = title;
        sendRequest();
    }

    public void startRequest(int requestFlags, String title) {
        this.title = title;
        this.requestFlags = requestFlags;
        sendRequest();
    }

    /**
     * Also rerun by onCaptchaPassed, which reuses the stored title and flags; each call builds a
     * new client.
     */
    protected void sendRequest() {
        AsyncHttpClient client = new AsyncHttpClient();

        Logger.debugFormat("requestImpl params: { %s; %s }", requestSpec.getUrl(), requestSpec.getParams().toString());
        client.post(requestSpec.getUrl(), requestSpec.getParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("requestImp, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
                // A success with no parsed JSON body is reported as 3002 with an empty message,
                // unlike the network failures below, which carry a localized text.
                if (response != null) {
                    handleResponse(response);
                } else {
                    notifyResult(false, 3002, "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug("requestImp, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                notifyResult(false, 3002, getLocalString("m4399_rec_result_no_network"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                Logger.debug("requestImp, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                notifyResult(false, 3002, getLocalString("m4399_rec_result_no_network"));
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog is kept in a field because onFinish, a separate callback, has to
                // dismiss it.
                if (!isQuiet(requestFlags) && context != null) {
                    progressDialog = FtnnProgressDialog.showDialog(context, title);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!isQuiet(requestFlags) && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Only the "success" path skips notifyResult, so requestSpec.onFinished runs only for
     * failures. The "request_unusual" branch calls back after the captcha passes and the request
     * is resent; the "idcard_*" branch once its notice is closed.
     */
    private void handleResponse(JSONObject response) {
        String stat = response.optString("stat");
        if ("success".equals(stat)) {
            callback.onResult(true, resultCode, null, requestSpec.parseResult(response));
        } else {

            // Both texts are joined with no separator: msg "A" and error_msg "B" give "AB"; a
            // missing or JSON-null field adds "".
            String errorMessage = response.isNull("msg") ? "" : response.optString("msg", "");
            errorMessage += response.isNull("error_msg") ? "" : response.optString("error_msg", "");
            Logger.error("onRequestSuccess, but order error: " + errorMessage);

            if ("error".equals(stat)) {// stat 为 error：返回 msg 与 error_msg 中的错误信息
                // Every non-success status gives 3009 except "mark_repeat", which gives 4002.
                notifyResult(false, 3009, errorMessage);
            } else if ("request_unusual".equals(stat)) {// stat 为 request_unusual：弹出验证码输入界面
                // With FLAG_NO_PROMPT set, the captcha step is skipped and the reply is reported
                // at once like an error.
                if (isNoPrompt(requestFlags)) {
                    notifyResult(false, 3009, errorMessage);
                } else {
                    showCaptchaDialog();
                }
            } else if ("mark_repeat".equals(stat)) {// 4002 错误码：订单号重复
                notifyResult(false, 4002, errorMessage);
            } else if ("idcard_none".equals(stat)
                    || "idcard_less_8".equals(stat)
                    || "idcard_less_16".equals(stat)
                    || "idcard_less_18".equals(stat)) {

                JSONObject data = response.optJSONObject("data");
                final AddictionInfo info = new AddictionInfo();
                info.parse(data);


                // Dismissing an earlier notice fires that dialog's own dismiss listener, so its
                // pending failure is reported before the new notice replaces it.
                if (preventDialog != null && preventDialog.isShowing()) {
                    preventDialog.dismiss();
                }
                // The detail link text is filled when the info asks for details or carries a
                // detail URL, and the positive button text is filled only when the info type is 2;
                // otherwise each gets an empty string.
                preventDialog = new PreventAddictionDialog(context,
                        ResourceUtils.getStyleId("m4399ActivityTheme"),
                        new PreventAddictionDialog.PreventAddictionBuilder().setTitle(errorMessage).setSubTitle(info.getContent())
                                .setDetail((info.isShowDetail() || !TextUtils.isEmpty(info.getDetailUrl())) ? ResourceUtils.getString("m4399_ope_remain_time_check_detail") : "")
                                .setPositiveText((info.getType() == 2) ? info.getConfirmText() : "").setNegativeText(info.getCancelText())
                                .bindDetailListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openUrl(info.getDetailUrl(), info.getForumId());
                                    }
                                })
                                .bindPositiveListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Passes this notice so a successful name authentication
                                        // can close it.
                                        showNameAuth(preventDialog);
                                    }
                                })
                                .bindNegativeListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Closing here runs the dismiss listener set below, which
                                        // reports the failure.
                                        preventDialog.dismiss();
                                    }
                                }));
                // The pay stops here: once the notice is closed, the caller hears it ended unpaid.
                final String notice = errorMessage;
                // Every path that closes the notice, the negative button and a successful name
                // authentication included, ends in the same 3009 report with the notice text.
                preventDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        notifyResult(false, 3009, notice);
                    }
                });
                preventDialog.show();

            } else {
                // 其他状态：返回 msg 与 error_msg 中的错误信息
                notifyResult(false, 3009, errorMessage);
            }


        }
    }

    /**
     * Silently returns, with only a log line, when there is no context or no URL.
     */
    private void openUrl(String url, int id) {
        if (context == null) {
            Logger.warn("WARNING:  error for context is null");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Logger.warn("WARNING:  error for url isEmpty");
            return;
        }
        // Opens the post through the router action when some app can handle it, otherwise falls
        // back to a WapDialog on the raw URL.
        if (AccountHelper.canHandleIntent("com.m4399.gamecenter.action.ROUTER")) {
            int postId = 0;
            // The post id is the text after the last '-': ".../thread-123" gives 123; a
            // non-numeric tail such as "-x", or a trailing '-', throws NumberFormatException and
            // leaves 0.
            if (url.contains("-")) {
                String sec = url.substring(url.lastIndexOf("-") + 1);
                try {
                    postId = Integer.parseInt(sec);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = buildRouterIntent(postId, id);
            // NEW_TASK is needed because the context may not be an Activity; CLEAR_TOP reuses an
            // existing instance of the target activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            new WapDialog(context, url).show();
        }
    }

    private Intent buildRouterIntent(int postId, int id) {
        Intent i = new Intent("com.m4399.gamecenter.action.ROUTER");
        i.putExtra("routerUrl", "gamehub/post_detail");
        i.putExtra("intent.extra.gamehub.post.id", postId);// 帖子id
        i.putExtra("intent.extra.gamehub.forums.id", id);
        i.putExtra("intent.exta.gamehub.publish", "extra_channel");
        return i;
    }

    /**
     * Listeners are bound again on every call, but they always act on the one reused captchaDialog
     * field.
     */
    private void showCaptchaDialog() {
        if (context == null) {
            return;
        }

        if (captchaDialog == null) {
            captchaDialog = new FtnnIDCodeDialog(context);
        }
        captchaDialog.setOnRefreshClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                captchaDialog.showRefreshing();
                refreshCaptcha();
            }
        });
        captchaDialog.setOnConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkCaptcha(captchaDialog.getInputCode());
            }
        });
        captchaDialog.show();

        // Each showing asks for a fresh image, so an old one is never reused after the dialog
        // reopens.
        refreshCaptcha();
    }

    private void refreshCaptcha() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Shares cookieStore with checkCaptcha; the image and the check must go through the same
        // store.
        client.setCookieStore(cookieStore);

        // The binary handler accepts only bodies of these two content types.
        String[] allowedTypes = new String[]{"image/png", "image/jpeg"};
        client.post(System.getProperty("pay.sdk.base", "https://pay.sdk.example") + "/sdk_pay_notify.php?ac=captcha", new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                Bitmap image = null;
                // A null body, or bytes BitmapFactory cannot decode, leave the image null, and it
                // is still passed to the dialog.
                if (binaryData != null) {
                    image = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                }
                if (captchaDialog != null) {
                    // After a new image the state is set to View.INVISIBLE; resetCaptcha sets
                    // View.VISIBLE when a check fails.
                    captchaDialog.setCaptchaImage(image);
                    captchaDialog.setState(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // A failed image fetch only shows a toast; the dialog stays open and the caller is
                // not notified.
                showToast(getLocalString("m4399_rec_id_refresh_no_network"));
            }
        });
    }

    /**
     * Runs only after the server accepts the code; the original request is then posted again and
     * its reply handled as before.
     */
    private void onCaptchaPassed() {
        captchaDialog.dismiss();
        sendRequest();
    }

    private void checkCaptcha(String captchaText) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The typed code is put into the spec's parameters before they are posted to the check
        // endpoint.
        RequestParams params = requestSpec.getParams();
        params.put("captcha", captchaText);
        Logger.debug("checkIdCode params: " + params);
        client.setCookieStore(cookieStore);
        client.post(System.getProperty("pay.sdk.base", "https://pay.sdk.example") + "/sdk_pay_notify.php?ac=checkcap", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("checkIdCode, onSuccess: [ statusCode=" + statusCode + ", errorResponse=" + response + "]");
                if (response != null) {
                    // A rejected code keeps the dialog open for another try; nothing reaches the
                    // callback until a request finishes.
                    if (response.optString("stat").equals("success")) {
                        onCaptchaPassed();
                    } else {
                        resetCaptcha();
                    }
                } else {
                    // Network failures and empty replies on the check only show a toast, leaving
                    // the dialog open.
                    showToast(getLocalString("m4399_rec_id_fail_no_network"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                showToast(getLocalString("m4399_rec_id_fail_no_network"));
                Logger.debug("checkIdCode, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                showToast(getLocalString("m4399_rec_id_fail_no_network"));
                Logger.debug("checkIdCode, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
            }
        });
    }

    private void resetCaptcha() {
        captchaDialog.setState(View.VISIBLE);
    }

    /**
     * A flag counts only if all its bits are set: flags 6 give 6 & 2 = 2, quiet, and 6 & 4 = 4, no
     * prompt; flags 0 give neither.
     */
    private boolean isQuiet(int flags) {
        return (flags & FLAG_QUIET) == FLAG_QUIET;
    }

    private boolean isNoPrompt(int flags) {
        return (flags & FLAG_NO_PROMPT) == FLAG_NO_PROMPT;
    }

    /**
     * Kept so a second tap on the positive button does not open another dialog while one is
     * showing.
     */
    private NameAuthenticationDialog nameAuthDialog;

    private void showNameAuth(final PreventAddictionDialog preventDialog) {
        if (context == null) {
            return;
        }
        NameAuthRequester.fetchNameAuthText(null, new NameAuthRequester.NameAuthCallback() {
            @Override
            public void onNameAuthResult(NameAuthResult requestResult) {
                // The check runs when the text arrives, not when the button is tapped, so taps
                // made before the first dialog is shown may each still open one.
                if (nameAuthDialog != null && nameAuthDialog.isShowing()) {
                    return;
                }
                nameAuthDialog = new NameAuthenticationDialog(context, false, new OperateCenter.NameAuthSuccessListener() {
                    @Override
                    public void onAuthSuccess(int warning) {
                        // On success the notice is closed too, which through its dismiss listener
                        // still reports 3009 to the caller.
                        DialogUtils.showMessage(SdkContext.getInstance().getContext(), ResourceUtils.getString("m4399_ope_bind_id_success"));
                        preventDialog.dismiss();
                    }

                    // Cancelling does nothing, so the notice stays open until it is closed.
                    @Override
                    public void onCancel() {
                    }

                }, requestResult);
                nameAuthDialog.show();
            }
        });
    }


    private PreventAddictionDialog preventDialog;
    private FtnnProgressDialog progressDialog;
    private FtnnIDCodeDialog captchaDialog;

    /**
     * Runs the spec's onFinished hook before the caller's callback, and always passes null as the
     * result data.
     */
    private void notifyResult(boolean succ, int code, String msg) {
        requestSpec.onFinished(succ, code);
        callback.onResult(succ, code, msg, null);
    }

    private void showToast(String msg) {
        ToastHelper.show(SdkContext.getInstance().getContext(), msg, 2000);
    }

    private String getLocalString(String name) {
        return ResourceUtils.getString(name);
    }

    /**
     * Called with succ true, resultCode and the parsed data on success; on failure with false, one
     * of 3002, 3009 or 4002, a message and null.
     */
    public interface VerifyCallback<T> {
        /**
         * 最终处理结果
         *
         * @param succ  状态
         * @param code  返回码
         * @param msg   信息
         * @param extra 数据
         */
        void onResult(boolean succ, int code, String msg, T extra);
    }
}
