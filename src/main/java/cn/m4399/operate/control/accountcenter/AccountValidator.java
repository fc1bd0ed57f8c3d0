/*
 * Checks the locally stored account against the server, then applies the returned user or reports
 * a failure through a ValidateListener. validate uses the stored username, state and login status
 * to decide whether to answer at once or post to the validate url. validateSilently always posts
 * and marks the run as background, so a validated user is neither saved to the user store nor
 * shown an account center page. The reply passes through handleResponse to applyUser,
 * notifyFailure or onValidateError, and the flags the entry methods set steer those steps. One
 * instance holds the context, listener and progress dialog, and each new call overwrites them.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.EventLogger;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.core.UserStore;
import cn.m4399.operate.core.UsernameRecord;
import cn.m4399.operate.device.AccountInfo;
import sdk.net.http.client.HttpClientImpl;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validates the locally stored account on the server and applies the result.
 */
public class AccountValidator {
    /**
     * Only validate sets this. When true, onStart shows a loading dialog for the request;
     * validateSilently leaves it at whatever value it last had.
     */
    private boolean showProgress;
    private Context context;
    /**
     * Holds the cancelable argument. In onValidateError it chooses between restoring the stored
     * user (true) and reporting the failure (false).
     */
    private boolean silentMode;
    /**
     * Only validateSilently sets this, to true; validate leaves it unchanged.
     */
    private boolean isBackground;
    private FtnnProgressDialog progressDialog;
    /**
     * A no-op default, so the callbacks below can be invoked without null checks when a caller
     * passes a null listener.
     */
    private ValidateListener listener = new ValidateListener() {
        @Override
        public void onValidated(User account) {
        }

        @Override
        public void onValidateFailed(int code, String loginUrl, String specialUrl) {
        }
    };

    public interface ValidateListener {
        void onValidated(User account);

        /**
         * 验证过程中发生错误
         *
         * @param code       error code
         * @param loginUrl   the H5 url
         * @param specialUrl the backup url
         */
        void onValidateFailed(int code, String loginUrl, String specialUrl);
    }

    /**
     * Validates on the server without opening the account center afterwards.
     */
    public void validateSilently(Context context, boolean cancelable,
            ValidateListener listener) {
        this.context = context;
        // A cancelable silent run therefore falls back to the stored user on an error instead of
        // reporting a failure.
        this.silentMode = cancelable;
        this.isBackground = true;
        if (listener != null) {
            this.listener = listener;
        }
        // Goes straight to the server without the username and state checks that validate makes,
        // and without changing showProgress.
        validateOnServer();
    }

    /**
     * Validate locale account, and get the online user if validated.
     */
    public void validate(Context context, boolean cancelable, ValidateListener listener) {
        this.context = context;
        this.silentMode = cancelable;

        if (listener != null) {
            this.listener = listener;
        }
        // Example cases: an empty username or state with cancelable set fails at once with code -1
        // and an empty backup url. An empty one without cancelable asks the server with a loading
        // dialog. When both are present and the user is logged in, the stored user is reported
        // without a request. When both are present but the user is not logged in, the server is
        // asked without a dialog.
        AccountInfo accountInfo = SdkContext.getInstance().getAccountInfo();
        if (NetworkUtils.isEmpty(accountInfo.getUsername())
                || NetworkUtils.isEmpty(accountInfo.getState())) {
            if (cancelable) {
                this.listener.onValidateFailed(-1, null, "");
            } else {
                // Fetch the user info.
                showProgress = true;
                validateOnServer();
            }
        } else if (OperateCenter.getInstance().isLogin()) {
            this.listener.onValidated(accountInfo.toUser());
        } else {
            // Request user info to determine whether user's token is expired.
            showProgress = false;
            validateOnServer();
        }
    }

    /**
     * Sends the device id, account state, recorded usernames, suid when the login config enables
     * it, and top_bar, with a 30000 ms (30 second) timeout. Every failure, and a success without a
     * JSON body, is logged as an event with the request parameters and then passed to
     * onValidateError.
     */
    private void validateOnServer() {
        AsyncHttpClient asyncHttpClient = new HttpClientImpl();
        AccountInfo accountInfo = SdkContext.getInstance().getAccountInfo();
        final RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().getDeviceId());
        params.put("state", accountInfo.getState());
        params.put("usernames", UsernameRecord.getInstance().getNames());
        if (SdkContext.getInstance().getLoginConfig().isSuidEnabled()) {
            params.put("suid", SdkContext.getInstance().getAccountInfo().getSuid());
        }
        params.put("top_bar", 1);

        Logger.debug("validateOnServer: {" + silentMode + ", " + ApiUrls.validateUrl + ", " + params
                + "}");
        asyncHttpClient.setTimeout(30000);
        asyncHttpClient.post(ApiUrls.validateUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                JSONObject object = new JSONObject();
                try {
                    object.put("params", params.toString());
                    RequestParams response = new RequestParams();
                    response.put("statusCode", statusCode);
                    if (null != errorResponse) {
                        response.put("errorResponse", errorResponse.toString());
                    }
                    if (null != throwable) {
                        response.put("throwable", throwable.toString());
                    }
                    object.put("response", response.toString());
                    EventLogger.logEvent("login.web.request_url", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logger.debug("validateOnServer, onFailure: [ statusCode=" + statusCode + ", response="
                        + errorResponse + "]");
                // Something wrong.
                onValidateError(statusCode);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismisses only a dialog this instance created. For an activity context the
                // dismissal is skipped while the activity is finishing. The reference is kept
                // after dismissing.
                if (null != context && null != progressDialog) {
                    if (context instanceof Activity) {
                        if (!((Activity) context).isFinishing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Stops a second dialog from stacking on one from this instance that is still
                // showing.
                if (showProgress && (progressDialog == null || !progressDialog.isShowing())
                        && null != context) {
                    progressDialog = FtnnProgressDialog.showDialog(context,
                            ResourceUtils.getString("m4399_ope_fetching_login_url"));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Logger.debug("validateOnServer, onSuccess: [ statusCode=" + statusCode + ", response="
                        + response + "]");
                // A success with a null body counts as a decode failure and is reported with code
                // -2.
                if (response == null) {

                    // Json/xml decode error
                    JSONObject object = new JSONObject();
                    try {
                        object.put("params", params.toString());
                        RequestParams resParam = new RequestParams();
                        resParam.put("statusCode", statusCode);
                        object.put("response", resParam.toString());
                        EventLogger.logEvent("login.web.request_url", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    onValidateError(-2);
                } else {
                    handleResponse(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                JSONObject object = new JSONObject();
                try {
                    object.put("params", params.toString());
                    RequestParams resParam = new RequestParams();
                    resParam.put("statusCode", statusCode);
                    if (null != throwable) {
                        resParam.put("throwable", throwable.toString());
                    }
                    object.put("response", resParam.toString());
                    EventLogger.logEvent("login.web.request_url", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logger.debug("validateOnServer, onFailure: [ statusCode=" + statusCode
                        + ", responseString=" + responseString + "]");
                // Something wrong.
                onValidateError(statusCode);
            }
        });
    }

    private void handleResponse(JSONObject response) {
        // A missing or non-numeric code parses as 0; a code that matches neither branch below is
        // handled as a failed request.
        int status = NetworkUtils.parseInt(response.optString("code"), 0);
        // optJSONObject gives null when result is absent or not an object, so a 200 reply without
        // a result falls through to the error branch.
        JSONObject loginData = response.optJSONObject("result");

        // User state - OK, apply user.
        if (status == 200 && loginData != null) {
            // The shared AccountInfo parses the result, and what parseFrom returns goes to
            // applyUser.
            applyUser(SdkContext.getInstance().getAccountInfo().parseFrom(loginData));
        }
        // 607/608: report the login urls and remember their phone variants; a reply without a
        // result has none.
        else if (status == 608 || status == 607) {
            if (loginData == null) {
                loginData = new JSONObject();
            }
            notifyFailure(status, loginData.optString("login_url"),
                    loginData.optString("login_url_backup"));
            // These are stored after notifyFailure has returned, so the listener runs before the
            // phone urls are updated.
            SdkContext.getInstance().setLoginUrlPhone(loginData.optString("login_url_phone"));
            SdkContext.getInstance()
                    .setLoginUrlBackupPhone(loginData.optString("login_url_backup_phone"));
        } else {
            Logger.debug("validateOnServer, unknown code: " + status);
            // Example: code 500, or a missing code read as 0, ends up here, and onValidateError
            // gets that number.
            onValidateError(status);
        }
    }

    /**
     * Marks a pending logout and gives the listener a clone rather than the shared object. Unless
     * the run is in the background, it saves the cache data, then opens the account center when
     * the user is not name-authenticated, or the secondary center when the auth type is 2; in any
     * other case nothing is opened.
     */
    private void applyUser(AccountInfo info) {
        AccountCenterManager.setPendingLogout(true);
        listener.onValidated(info.clone());
        // Background validation, no open the webpage.
        if (!isBackground) {
            UserStore.getInstance().save(info.getCacheData());
            // Not yet name-authenticated.
            if (!info.isNameAuthed()) {
                AccountCenter.openAccountCenter(context);
            } else if (info.getAuthType() == 2) {
                AccountCenter.openSecondaryCenter(context);
            }
        }
    }

    /**
     * Used only for codes 607 and 608. It clears the pending-logout flag, logs the account center
     * out, then passes both urls on.
     */
    private void notifyFailure(int code, String loginUrl, String specialUrl) {
        Logger.error("Validate user info failed...");
        AccountCenterManager.setPendingLogout(false);
        AccountCenterManager.logout();
        listener.onValidateFailed(code, loginUrl, specialUrl);
    }

    /**
     * 验证出错时的处理
     *
     * @param code 错误码
     */
    private void onValidateError(int code) {
        // In silent mode the listener hears nothing on the error path. When both a state and a
        // phone are stored, that user is applied as if validated; otherwise the error is dropped.
        // Example: a network failure in silent mode with a stored state and phone still ends in
        // onValidated. Outside silent mode the listener gets the code with null urls, and the
        // account center is not logged out.
        if (silentMode) {
            // Restore the last validated user from local info.
            AccountInfo loginInfo = SdkContext.getInstance().getAccountInfo();
            if (!NetworkUtils.isEmpty(loginInfo.getState()) && !NetworkUtils.isEmpty(loginInfo.getPhone())) {
                applyUser(loginInfo);
            }
        } else {
            // No need to logout.
            AccountCenterManager.setPendingLogout(false);
            listener.onValidateFailed(code, null, null);
        }
    }
}
