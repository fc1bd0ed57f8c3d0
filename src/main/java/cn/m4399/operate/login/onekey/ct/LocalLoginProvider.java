package cn.m4399.operate.login.onekey.ct;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;
import cn.m4399.operate.login.onekey.core.Callback;
import cn.m4399.operate.login.onekey.core.Logger;
import cn.m4399.operate.login.onekey.core.OperateSdk;
import cn.m4399.operate.login.onekey.core.Result;
import cn.m4399.operate.onekey.ClientConfig;
import cn.m4399.operate.onekey.LoginSession;

/**
 * One-key login through the Telecom SDK, which also serves Mobile SIMs.
 */
public class LocalLoginProvider extends LoginSession {
    /**
     * Holds this provider's pre-login state; SessionManager keeps the provider, so the state lasts
     * across logins with the same operator.
     */
    private final CtPreLoginManager preLoginManager = new CtPreLoginManager();

    @Override
    public String getName() {
        // Appears in log lines as "Login-Ct".
        return "Ct";
    }

    @Override
    public PreLoginStatus preLoginStatus() {
        return preLoginManager.getPreLoginStatus();
    }

    @Override
    public void login(OnResultListener listener) {
        // Only pre-logs in; the login screen itself opens in openLoginPage.
        preLoginManager.preLogin(listener);
    }

    @Override
    protected void init(ClientConfig config, OnResultListener listener) {
        CtAuth.getInstance().init(OperateSdk.getAppContext(), config.getKeyTelecom(), config.getSecretTelecom());
        // Reports code 0 as soon as init returns; init itself gives no result here.
        listener.onResult(0L, "");
    }

    @Override
    protected void openLoginPage(final Activity activity, final LoginUiModel uiModel, final Callback<String> callback) {
        // The screen opens only after a pre-login check succeeds; a failed check goes to the
        // callback with its code and message.
        preLoginManager.checkPreLogin(new Callback<CtPreLoginStatus>() {
            @Override
            public void onResult(Result<CtPreLoginStatus> result) {
                if (!result.isSuccess()) {
                    callback.onResult(new Result<String>(result));
                    return;
                }
                // The page and view configs come from the caller's uiModel, inflated with the
                // activity's inflater.
                CtAuthConfigFactory factory = new CtAuthConfigFactory(activity.getLayoutInflater());
                CtAuth.getInstance().openAuthActivity(activity, factory.createPageConfig(uiModel),
                        factory.createViewConfig(uiModel), new ResultListener() {
                            @Override
                            public void onResult(String json) {
                                Logger.debug("====== 3.3 Login-Ct callback: %s", json);
                                // The access code is used up: pre-login again for the next time.
                                preLoginManager.resetPreLogin();
                                callback.onResult(parseToken(json));
                            }
                        });
            }
        });
    }

    @Override
    protected String loginApi(ClientConfig config) {
        return config.getApiTelecom();
    }

    private static Result<String> parseToken(String json) {
        try {
            JSONObject result = new JSONObject(json);
            // A missing "result" reads as 3, which is a failure; success needs both code 0 and a
            // data object.
            long code = result.optLong("result", 3L);
            JSONObject data = result.optJSONObject("data");
            return code == 0L && data != null
                    ? new Result<>(0L, true, "success", data.optString("token"))
                    : new Result<String>(code, false, result.optString("msg"));
        } catch (JSONException e) {
            // Text that is not JSON becomes code 3, with the raw text as the message.
            return new Result<>(3L, false, json);
        }
    }
}
