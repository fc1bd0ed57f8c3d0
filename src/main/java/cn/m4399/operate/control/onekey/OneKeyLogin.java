package cn.m4399.operate.control.onekey;

import android.content.Context;

import cn.m4399.operate.control.onekey.api.Client;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.Options;
import cn.m4399.operate.login.onekey.core.Logger;
import cn.m4399.operate.onekey.OneKeyLoginManager;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Joins the one-key login to the SDK: its init at the SDK's init, and at login its screen when
 * the SIM's operator has one.
 */
public final class OneKeyLogin {
    private OneKeyLogin() {
    }

    public static void init(Context context, String gameKey, boolean debug) {
        OneKeyLoginManager.getInstance().initSdk(new Options(context, debug), new Client(gameKey),
                new OnResultListener() {
                    @Override
                    public void onResult(long code, String message) {
                        Logger.info("====== 1.0 One-key init: %s, %s", code, message);
                    }
                });
    }

    /**
     * The SDK's one-key screens: login page, privacy dialog and privacy page; the operator's logo
     * and no animations.
     */
    public static LoginUiModel uiModel() {
        return new LoginUiModel(ResourceUtils.getLayoutId("ct_account_login_activity"),
                ResourceUtils.getLayoutId("ct_account_privacy_dialog"),
                ResourceUtils.getLayoutId("ct_account_privacy_activity"), 0, new int[4]);
    }
}
