package cn.m4399.operate.onekey;

import android.app.Activity;

import cn.m4399.operate.control.onekey.api.AccountNegotiation;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.login.onekey.core.ActivityUtils;
import cn.m4399.operate.login.onekey.core.Callback;
import cn.m4399.operate.login.onekey.core.Result;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Once the config is loaded: creates the session and starts its login.
 */
class LoginTask implements Callback<ClientConfig> {
    private final OneKeyLoginManager manager;
    private final OnLoginFinishedListener listener;
    private final Activity activity;
    private final LoginUiModel uiModel;
    private final AccountNegotiation negotiation;

    LoginTask(OneKeyLoginManager manager, OnLoginFinishedListener listener, Activity activity,
              LoginUiModel uiModel, AccountNegotiation negotiation) {
        this.manager = manager;
        this.listener = listener;
        this.activity = activity;
        this.uiModel = uiModel;
        this.negotiation = negotiation;
    }

    @Override
    public void onResult(Result<ClientConfig> result) {
        // A failed config load ends the login here; no session is created.
        if (!result.isSuccess()) {
            OneKeyLoginManager.notifyLoginResult(listener, result.getCode(), result.getMessage());
            return;
        }
        // The session may be the one already made for this operator, with its pre-login kept.
        manager.sessionManager.createSession(result.getData(), new SessionManager.SessionCallback() {
            @Override
            public void onSessionReady(long code, String reason, LoginSession session) {
                if (code != 0L) {
                    OneKeyLoginManager.notifyLoginResult(listener, code, reason);
                } else if (!ActivityUtils.isValid(activity)) {
                    OneKeyLoginManager.notifyLoginResult(listener, 100002L,
                            ResourceUtils.getString("m4399_login_error_object_dead"));
                } else {
                    session.login(activity, uiModel, listener, negotiation);
                }
            }
        });
    }
}
