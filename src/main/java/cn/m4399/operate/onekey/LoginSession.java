package cn.m4399.operate.onekey;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;
import cn.m4399.operate.login.onekey.core.Callback;
import cn.m4399.operate.login.onekey.core.Logger;
import cn.m4399.operate.login.onekey.core.Result;
import cn.m4399.operate.login.onekey.core.http.HttpRequest;

/**
 * One operator's one-key login: the operator's part (SDK init, pre-login, its login screen giving a
 * token) is in the providers; the token is then exchanged for the user at the config's login api.
 */
public abstract class LoginSession {
    /**
     * Set by start and read by requestUser, so start must come before any login.
     */
    private ClientConfig config;
    private OnLoginFinishedListener listener;
    private AccountNegotiation negotiation;
    /**
     * The operator token from the last login screen; kept so negotiate can send it again with the
     * chosen username.
     */
    private String token;

    public abstract String getName();

    public abstract PreLoginStatus preLoginStatus();

    /**
     * Pre-login: asks the operator whether a one-key login can start.
     */
    public abstract void login(OnResultListener listener);

    /**
     * Sets up the operator's SDK; the listener gets code 0 when the session can log in.
     */
    protected abstract void init(ClientConfig config, OnResultListener listener);

    /**
     * Shows the operator's one-key screen; the callback gets the token, or the code it ended with.
     */
    protected abstract void openLoginPage(Activity activity, LoginUiModel uiModel, Callback<String> callback);

    /**
     * @return The login api that the config gives for this operator.
     */
    protected abstract String loginApi(ClientConfig config);

    /**
     * The config stays for every later login on this same session.
     */
    void start(ClientConfig config, OnResultListener listener) {
        this.config = config;
        init(config, listener);
    }

    void login(Activity activity, LoginUiModel uiModel, OnLoginFinishedListener listener,
               AccountNegotiation negotiation) {
        // Replaced on every login, so answers go to the latest caller.
        this.listener = listener;
        this.negotiation = negotiation;
        openLoginPage(activity, uiModel, new Callback<String>() {
            @Override
            public void onResult(Result<String> result) {
                if (result.isSuccess()) {
                    token = result.getData();
                    // The first request has no username; the server may then answer with accounts
                    // to choose from.
                    requestUser(null);
                } else {
                    OneKeyLoginManager.notifyLoginResult(LoginSession.this.listener,
                            result.getCode(), result.getMessage());
                }
            }
        });
    }

    /**
     * Logs in with the chosen one of the phone number's accounts.
     */
    public void negotiate(String username) {
        requestUser(username);
    }

    private void requestUser(final String username) {
        String clientId = OneKeyLoginManager.getInstance().getClientId();
        Map<String, String> params = new HashMap<>();
        // username is sent even when null; the sign covers only clientId and token.
        params.put("clientId", clientId);
        params.put("packageName", SignUtil.getPackageName());
        params.put("token", token);
        params.put("username", username);
        params.put("sign", SignUtil.sign(clientId, token));
        new HttpRequest<>(loginApi(config), params, UserLoginResult.class, new Callback<UserLoginResult>() {
            @Override
            public void onResult(Result<UserLoginResult> result) {
                Logger.debug("====== 3.5 Login-%s user: %s", getName(), result);
                // May be null on failure; it is read only on the success branches.
                UserLoginResult user = result.getData();
                if (!result.isSuccess()) {
                    OneKeyLoginManager.notifyLoginResult(listener, result.getCode(), result.getMessage());
                } else if (user.code == 100001) {
                    negotiation.negotiate(user.desensitizedPhone, user.candidates);
                } else if (null != listener) {
                    listener.onLoginFinished(0L, result.getMessage(), user);
                }
            }
        }).execute();
    }
}
