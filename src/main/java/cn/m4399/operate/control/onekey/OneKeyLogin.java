package cn.m4399.operate.control.onekey;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import cn.m4399.operate.control.accountcenter.AccountCallback;
import cn.m4399.operate.control.onekey.api.AccountCandidate;
import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.Client;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.Options;
import cn.m4399.operate.login.onekey.core.Logger;
import cn.m4399.operate.onekey.OneKeyLoginManager;
import cn.m4399.operate.onekey.OperatorType;
import cn.m4399.operate.onekey.UserLoginResult;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.widget.AccountSelectDialog;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.ResourceUtils;
import sdk.net.http.client.HttpClientImpl;

/**
 * Joins the one-key login to the SDK: its init at the SDK's init, and at login its screen when
 * the SIM's operator is Unicom or Telecom.
 */
public final class OneKeyLogin {
    private OneKeyLogin() {
    }

    public static void init(Context context, String gameKey, boolean debug) {
        // The result is only logged; login() checks isInited() itself and sends the user to the
        // web login when init failed.
        OneKeyLoginManager.getInstance().initSdk(new Options(context, debug), new Client(gameKey),
                new OnResultListener() {
                    @Override
                    public void onResult(long code, String message) {
                        Logger.info("====== 1.0 One-key init: %s, %s", code, message);
                    }
                });
    }

    /**
     * The one-key screen when it can be had (see Finisher for its end); else webLogin at once.
     */
    public static void login(Context context, final Runnable webLogin) {
        OneKeyLoginManager manager = OneKeyLoginManager.getInstance();
        // The operator is detected only after a successful init; before that it counts as Other,
        // which leads to the web login.
        OperatorType operator = manager.isInited() ? OperatorType.detect() : OperatorType.Other;
        // The one-key screen needs an Activity and one of the two operators handled here; anything
        // else runs webLogin at once and nothing more.
        if (!(context instanceof Activity) || (operator != OperatorType.Unicom && operator != OperatorType.Telecom)) {
            webLogin.run();
            return;
        }
        Activity activity = (Activity) context;
        manager.login(activity, new Finisher(activity, webLogin), negotiation(activity), uiModel());
    }

    /**
     * Several accounts on the number: the user chooses one in AccountSelectDialog.
     */
    public static AccountNegotiation negotiation(final Activity activity) {
        return new AccountNegotiation() {
            @Override
            public void negotiate(String phone, List<AccountCandidate> candidates) {
                // Cancelling the choice only logs it: webLogin is not run, so the login simply
                // ends there.
                new AccountSelectDialog(activity, phone, candidates, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Logger.info("====== 4.1 One-key account choice cancelled");
                    }
                }).show();
            }
        };
    }

    /**
     * The one-key login's end: its account signs in with its refresh token, a cancel ends the
     * login, "other way" or a failure runs webLogin.
     */
    public static class Finisher implements OnLoginFinishedListener {
        private final Activity activity;
        private final Runnable webLogin;

        public Finisher(Activity activity, Runnable webLogin) {
            this.activity = activity;
            this.webLogin = webLogin;
        }

        @Override
        public void onLoginFinished(long code, String message, UserLoginResult user) {
            Logger.info("====== 4.0 One-key login: %s, %s", code, message);
            // A user signs in whatever the code is; the code is read only when the user is null.
            if (user != null) {
                signIn(activity, user.refreshToken());
            } else if (code != 80200L) {
                webLogin.run();
            }
        }
    }

    /**
     * The SDK's one-key screens: login page, privacy dialog and privacy page; the operator's logo
     * and no animations.
     */
    public static LoginUiModel uiModel() {
        // LoginUiModel reads four animation entries by index, so the array must have length four;
        // all four are zero here.
        return new LoginUiModel(ResourceUtils.getLayoutId("ct_account_login_activity"),
                ResourceUtils.getLayoutId("ct_account_privacy_dialog"),
                ResourceUtils.getLayoutId("ct_account_privacy_activity"), 0, new int[4]);
    }

    /**
     * Single sign-on with the one-key account's refresh token, as the web login page does; there
     * is no login page here to close afterwards.
     */
    private static void signIn(final Activity activity, String refreshToken) {
        RequestParams params = new RequestParams();
        params.add("refresh_token", refreshToken);
        params.add("device", SdkContext.getInstance().buildDeviceParam(null));
        new HttpClientImpl().post(ApiUrls.SSO_LOGIN, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONObject json) {
                // Only code 200 with a "result" object counts as a login; any other answer and
                // both transport failures report the same failed result.
                JSONObject result = json.optJSONObject("result");
                if (json.optInt("code") == 200 && result != null) {
                    AccountCallback.onLoginResult(true, 16,
                            SdkContext.getInstance().getAccountInfo().parseFrom(result, null), activity);
                } else {
                    AccountCallback.onLoginResult(false, 17, null, activity);
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, String text, Throwable error) {
                AccountCallback.onLoginResult(false, 17, null, activity);
            }

            @Override
            public void onFailure(int status, Header[] headers, Throwable error, JSONObject json) {
                AccountCallback.onLoginResult(false, 17, null, activity);
            }
        });
    }
}
