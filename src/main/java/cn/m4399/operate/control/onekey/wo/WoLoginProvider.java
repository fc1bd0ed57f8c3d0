package cn.m4399.operate.control.onekey.wo;

import android.app.Activity;
import android.content.Intent;

import com.unicom.xiaowo.account.shield.UniAccountHelper;

import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;
import cn.m4399.operate.login.onekey.core.Callback;
import cn.m4399.operate.login.onekey.core.OperateSdk;
import cn.m4399.operate.login.onekey.core.Result;
import cn.m4399.operate.onekey.ClientConfig;
import cn.m4399.operate.onekey.LoginSession;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * One-key login through the Unicom (Wo) SDK: pre-login, then WoLoginActivity gives the token.
 */
public class WoLoginProvider extends LoginSession {
    /**
     * The SDK loads once a process; a second init answers false.
     */
    private static boolean sdkReady;
    private final WoPreLogin preLogin = new WoPreLogin();
    private LoginUiModel uiModel;
    private Callback<String> loginCallback;

    public static UniAccountHelper getAccountHelper() {
        return UniAccountHelper.getInstance();
    }

    public LoginUiModel getUiModel() {
        return uiModel;
    }

    public Callback<String> getLoginCallback() {
        return loginCallback;
    }

    @Override
    public String getName() {
        return "Wo";
    }

    @Override
    public PreLoginStatus preLoginStatus() {
        return preLogin.buildPreLoginStatus();
    }

    @Override
    public void login(OnResultListener listener) {
        preLogin.preLogin(listener);
    }

    @Override
    protected void init(ClientConfig config, OnResultListener listener) {
        // A successful init is not repeated; after a failure, the next init tries again.
        if (!sdkReady) {
            sdkReady = getAccountHelper().init(OperateSdk.getAppContext(), config.getKeyDefault(), config.getSecretDefault());
        }
        // 0 with an empty message on success; otherwise 3 with the generic login error.
        listener.onResult(sdkReady ? 0L : 3L, sdkReady ? "" : ResourceUtils.getString("m4399_login_error_normal"));
    }

    @Override
    protected void openLoginPage(final Activity activity, final LoginUiModel uiModel, final Callback<String> callback) {
        // Stored before the phone is fetched, because the privacy screens read the UI model from
        // this session.
        this.uiModel = uiModel;
        this.loginCallback = callback;
        preLogin.fetchLoginPhone(new Callback<PreLoginResult>() {
            @Override
            public void onResult(Result<PreLoginResult> result) {
                if (!result.isSuccess()) {
                    // A failed pre-login goes straight to the login callback, and no screen opens.
                    callback.onResult(new Result<String>(result));
                    return;
                }
                Intent intent = new Intent(activity, WoLoginActivity.class);
                intent.putExtra("UnicomLoginActivity.KEY_DESENSITISED_PHONE_NO", preLogin.getPhoneNo());
                intent.putExtra("UnicomLoginActivity.KEY_DESENSITISED_ACCESS_CODE", preLogin.getAccessCode());
                activity.startActivity(intent);
                // The animation ids come from the model, so its animations array needs entries 0
                // and 1 here.
                activity.overridePendingTransition(uiModel.startEnterAnimation(), uiModel.startExitAnimation());
            }
        });
    }

    @Override
    protected String loginApi(ClientConfig config) {
        return config.getApiDefault();
    }
}
