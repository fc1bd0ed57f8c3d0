package cn.m4399.operate;

import cn.m4399.operate.stats.SdkContext;

/**
 * The operate SDK's entry: the game (through its channel plug-in) sets it up with a config and a
 * global listener, and asks it to log in, log out, switch account and quit.
 */
public class OperateCenter {
    private static final OperateCenter INSTANCE = new OperateCenter();

    private OperateCenterConfig config;
    private OnInitGloabListener initListener;

    public static OperateCenter getInstance() {
        return INSTANCE;
    }

    public OperateCenterConfig getConfig() {
        return config;
    }

    public void setConfig(OperateCenterConfig config) {
        this.config = config;
        SdkContext.getInstance().init(config.getAppContext());
    }

    public OnInitGloabListener getOnInitGloabListener() {
        return initListener;
    }

    public boolean isLogin() {
        return SdkContext.getInstance().isLoggedIn();
    }

    public interface OnInitGloabListener {
        void onInitFinished(boolean isLogin, User userInfo);

        void onUserAccountLogout(boolean fromUserCenter);

        void onSwitchUserAccountFinished(boolean fromUserCenter, User userInfo);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean success, int resultCode, User userInfo);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean shouldQuit);
    }

    public interface NameAuthSuccessListener {
        void onAuthSuccess(int age);

        void onCancel();
    }

    public interface OnPhoneBindResultListener {
        void onPhoneBindResult(int resultCode, String msg);
    }

    public interface OnCheckPhoneBindStateListener {
        void onCheckPhoneBindState(int resultCode, String msg);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int resultCode, String msg);
    }
}
