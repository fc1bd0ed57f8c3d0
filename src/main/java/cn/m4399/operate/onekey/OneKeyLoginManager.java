/*
 * Serves as the singleton entry point for one-key login. initSdk must run first, because isInited
 * checks both the stored Client and the app context that OperateSdk.init sets. preLogin and login
 * then load the client config through ConfigManager and work with the session held by
 * SessionManager. initSdk prefers the persisted config, while preLogin and login use the in-memory
 * config or request a fresh one. Results return to the caller as numeric codes through
 * OnResultListener or OnLoginFinishedListener. login also keeps its listener in loginListener so
 * negotiateAccount can report to it later.
 */
package cn.m4399.operate.onekey;

import android.annotation.SuppressLint;
import android.app.Activity;

import cn.m4399.operate.login.onekey.core.ActivityUtils;
import cn.m4399.operate.login.onekey.core.Callback;
import cn.m4399.operate.login.onekey.core.Logger;
import cn.m4399.operate.login.onekey.core.OperateSdk;
import cn.m4399.operate.login.onekey.core.Result;
import cn.m4399.operate.control.onekey.api.AccountCandidate;
import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.Client;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.Options;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Main control, call it to login.
 */
public class OneKeyLoginManager {
    /**
     * This is replaced by each login call and read by negotiateAccount and getLoginListener.
     */
    OnLoginFinishedListener loginListener;

    /**
     * There is one ConfigManager per manager, so a config kept in memory after a successful
     * request is reused by later preLogin and login calls.
     */
    private final ConfigManager configManager = new ConfigManager();
    final SessionManager sessionManager = new SessionManager();
    private Client client;

    /**
     * Login status of the current session, or a not-inited status when there is none.
     */
    public PreLoginStatus getPreLoginStatus() {
        if (sessionManager.current() != null) {
            return sessionManager.current().preLoginStatus();
        }

        // With no session, this returns the same 80103 code that preLogin and login report when
        // the SDK is not initialized.
        return new PreLoginStatus(80103L, "", "");
    }

    public boolean isInited() {
        // client is set by initSdk and the app context by OperateSdk.init; both are needed.
        return null != client && OperateSdk.getAppContext() != null;
    }

    public LoginSession getSession() {
        return sessionManager.current();
    }

    public OnLoginFinishedListener getLoginListener() {
        return loginListener;
    }

    /**
     * The JVM creates INSTANCE when getInstance first touches this holder class, and class
     * initialization runs only once even across threads.
     */
    private final static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private final static OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    }

    public static OneKeyLoginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private OneKeyLoginManager() {
    }

    /**
     * Initialize sdk with required args. #1.0
     * <p>
     * Loads the client config and creates a login session, the result is given to
     * {@code resultListener}.
     */
    public void initSdk(Options params, Client client, final OnResultListener resultListener) {
        // client must not be null, because this.client.id() is read immediately below.
        this.client = client;

        // Params provided by the SDK caller.
        OperateSdk.Options opts = new OperateSdk.Options.OptionsBuilder(params.appContext())
                .setAppId(this.client.id())
                .setDebuggable(params.debuggable())
                .setSdkName("4399Login")
                .build();
        OperateSdk.init(opts);

        Logger.verbose("====== 1.0 Init SDK: %s, %s, %s", getSdkVersion(),
                params.debuggable(), client.id());

        // loadCachedConfig tries the persisted config first and falls back to a server request. A
        // failed request or an incomplete config passes its code and message straight to
        // resultListener.
        configManager.loadCachedConfig(new Callback<ClientConfig>() {
            @Override
            public void onResult(final Result<ClientConfig> result) {
                if (result.isSuccess()) {
                    sessionManager.createSession(result.getData(),
                            new SessionManager.SessionCallback() {
                                @Override
                                public void onSessionReady(long code, String reason,
                                                           LoginSession session) {
                                    // The session's code and reason are passed through, but the
                                    // session itself is not handed to the caller.
                                    resultListener.onResult(code, reason);
                                }
                            });
                } else {
                    resultListener.onResult(result.getCode(), result.getMessage());
                }
            }
        });
    }

    /**
     * Loads the config, creates a login session and hands the listener to the session's login.
     *
     * @param listener Listening for whether the call is successful or not
     */
    public void preLogin(final OnResultListener listener) {
        // With no listener there is nowhere to report, so the call is only logged and dropped.
        if (null == listener) {
            Logger.warn("OnResultListener invalid, error code: %s", 2L);
            return;
        }

        if (!isInited()) {
            listener.onResult(80103L,
                    ResourceUtils.getString("m4399_login_error_not_inited"));
            return;
        }

        // loadConfig reuses the in-memory config when it is complete; otherwise it requests the
        // server. It never reads the persisted copy.
        configManager.loadConfig(new Callback<ClientConfig>() {
            @Override
            public void onResult(Result<ClientConfig> result) {
                if (result.isSuccess()) {
                    sessionManager.createSession(result.getData(),
                            new SessionManager.SessionCallback() {
                                @Override
                                public void onSessionReady(long code, String message,
                                                           LoginSession session) {
                                    Logger.debug("====== 2.0 Login-%s canSupport",
                                            null == session ? "None" : session.getName());
                                    // Only code 0 with a session goes on to session.login, which
                                    // receives the same listener. Otherwise the session's code and
                                    // message go back to the caller, and the log shows "None" when
                                    // no session was made.
                                    if (code == 0L && null != session) {
                                        session.login(listener);
                                    } else {
                                        listener.onResult(code, message);
                                    }
                                }
                            });
                } else {
                    listener.onResult(result.getCode(), result.getMessage());
                }
            }
        });
    }

    /**
     * Call to login, after the arguments are checked the config is loaded for the login task.
     */
    public void login(Activity activity,
                      OnLoginFinishedListener listener,
                      AccountNegotiation negotiation,
                      LoginUiModel uiModel) {
        // The listener is stored before the arguments are checked, so even a rejected call
        // replaces the earlier listener, including with null.
        loginListener = listener;
        if (checkLoginArgs(activity, listener, negotiation)) {
            // LoginTask serves as the config callback and carries the listener, activity, UI model
            // and negotiation into the login.
            configManager.loadConfig(new LoginTask(this,
                    listener, activity, uiModel, negotiation));
        }
    }

    /**
     * 协商帐号
     */
    public void negotiateAccount(AccountCandidate account) {
        Logger.debug("======= Account Negotiation: %s", account);

        // Negotiation needs the session created during login. Without one, the stored listener
        // gets code 100002.
        if (sessionManager.current() == null) {
            OneKeyLoginManager.notifyLoginResult(loginListener,
                    100002L,
                    ResourceUtils.getString("m4399_login_error_object_dead"));
            return;
        }

        // account must not be null; only its username is passed on.
        sessionManager.current().negotiate(account.username());
    }

    private boolean checkLoginArgs(final Activity activity,
                                   final OnLoginFinishedListener listener,
                                   final AccountNegotiation negotiation) {

        // The checks run in order and the first failure wins. For example, a null negotiation
        // together with a finishing activity reports code 4, not 1. A null listener is only
        // logged.
        boolean okay = false;
        if (null == listener) {
            Logger.warn("OnLoginFinishedListener invalid, error code: %s", 2L);
        } else if (null == negotiation) {
            notifyLoginResult(listener, 4L,
                    ResourceUtils.getString("m4399_login_error_invalid_negotiation"));
        } else if (!ActivityUtils.isValid(activity)) {
            notifyLoginResult(listener, 1L,
                    "'Activity activity' invalid: null or is finishing");
        } else if (!isInited()) {
            notifyLoginResult(listener, 80103L,
                    ResourceUtils.getString("m4399_login_error_not_inited"));
        } else {
            Logger.debug("====== 2.0 Login-Check args: OK ======");
            okay = true;
        }
        return okay;
    }

    public String getClientId() {
        // Requires initSdk to have set client.
        return client.id();
    }

    public static void notifyLoginResult(OnLoginFinishedListener listener,
                                         long code , String reason) {
        if (null != listener) {
            // The third argument is null because the result carries no data.
            listener.onLoginFinished(code, reason, null);
        } else {
            Logger.error("OnLoginFinishedListener invalid, maybe disposed, error code: %s", code);
        }
    }

    public static String getSdkVersion() {
        return "2.0.0";
    }
}
