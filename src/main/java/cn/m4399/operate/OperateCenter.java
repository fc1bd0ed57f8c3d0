package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import cn.m4399.operate.channel.SdkInitializer;
import cn.m4399.operate.control.accountcenter.AccountCenterManager;
import cn.m4399.operate.control.accountcenter.AccountLogout;
import cn.m4399.operate.control.onekey.OneKeyLogin;
import cn.m4399.operate.device.AppInfo;
import cn.m4399.operate.device.DeviceInfo;
import cn.m4399.operate.device.DeviceReport;
import cn.m4399.operate.device.NetInfo;
import cn.m4399.operate.device.WifiInfo;
import cn.m4399.operate.log.ExceptionUploader;
import cn.m4399.operate.recharge.RechargeHelper;
import cn.m4399.operate.login.onekey.core.OperateSdk;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import sdk.net.http.client.HttpClientImpl;

/**
 * The operate SDK's entry: the game (through its channel plug-in) gives it a config and a global
 * listener, starts it, and asks it to log in, log out, switch account and quit.
 */
public class OperateCenter {
    private static final OperateCenter INSTANCE = new OperateCenter();

    private OperateCenterConfig config;
    private OnInitGloabListener initListener;
    private AccountCenterManager accountCenter;
    private RechargeHelper rechargeHelper;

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

    /**
     * Starts the SDK: sends pending crash logs and the device report, then runs SdkInitializer
     * (native library, channel, game center udid, config, stored account), whose end reaches
     * listener.onInitFinished (true when the stored account is logged in).
     */
    public void init(Context context, OnInitGloabListener listener) {
        initListener = listener;
        SdkContext.getInstance().init(context);
        OperateSdk.init(new OperateSdk.Options.OptionsBuilder(context).setSdkName("m4399OperateSDK")
                .setDebuggable(config.isDebugEnabled()).build());
        OneKeyLogin.init(context, config.getGameKey(), config.isDebugEnabled());
        accountCenter = new AccountCenterManager(context);
        new ExceptionUploader().uploadPendingLogs();
        reportDevice(context);
        new SdkInitializer(context).init(new SdkInitializer.InitCallback() {
            @Override
            public void onConfigLoaded(JSONObject config) {
                SdkContext.getInstance().getConfigManager().update(config.optJSONObject("operate_config"));
            }

            @Override
            public void onLoginResult(boolean success, User user) {
                initListener.onInitFinished(success, user);
            }
        });
    }

    public void login(Activity activity, OnLoginFinishedListener listener) {
        accountCenter.startLogin(activity, listener);
    }

    public boolean isLogin() {
        return SdkContext.getInstance().isLoggedIn();
    }

    /** Logs the account out here and on the server; the global listener hears of it. */
    public void logout() {
        AccountLogout.logout(false, false);
    }

    /** Logs the account out quietly and logs in again; listener gets the new account. */
    public void switchAccount(Activity activity, OnLoginFinishedListener listener) {
        AccountLogout.logout(false, true);
        login(activity, listener);
    }

    public void quitGame(Activity activity, OnQuitGameListener listener) {
        accountCenter.quitGame(activity, listener);
    }

    /**
     * Recharges money yuan for the game's order mark and goods subject on the recharge page; the
     * listener gets the end, paid only on the pay server's word.
     */
    public void recharge(Context context, int money, String mark, String subject, OnRechargeFinishedListener listener) {
        if (rechargeHelper == null) {
            rechargeHelper = new RechargeHelper(context);
        }
        rechargeHelper.recharge(context, money, mark, subject, listener);
    }

    private void reportDevice(Context context) {
        DeviceInfo device = SdkContext.getInstance().getDeviceInfo();
        DeviceReport report = new DeviceReport();
        report.setUid(SdkContext.getInstance().getAccountInfo().getUid());
        report.setImsi(device.getImsi());
        report.setMac("");
        report.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        report.setModel(device.getModel());
        report.setSystemVersion(device.getSystemVersion());
        report.setUdid(device.getUdid());
        report.setGameKey(config.getGameKey());
        report.setCurrentNet(new NetInfo(device.getNetwork(), ""));
        List<WifiInfo> wifis = new ArrayList<WifiInfo>();
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            List<ScanResult> scans = wifi.getScanResults();
            for (int i = 0; scans != null && i < scans.size(); i++) {
                wifis.add(new WifiInfo(scans.get(i).SSID, scans.get(i).BSSID, scans.get(i).level));
            }
        } catch (SecurityException e) {
            // no permission to see the Wi-Fi networks
        }
        report.setWifiInfos(wifis);
        List<AppInfo> apps = new ArrayList<AppInfo>();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            apps.add(new AppInfo(String.valueOf(app.loadLabel(pm)), app.packageName));
        }
        report.setApplications(apps);
        RequestParams params = new RequestParams();
        params.put("report", report.toString());
        new HttpClientImpl().post(ApiUrls.DEVICE_REPORT_URL, params, new JsonHttpResponseHandler());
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
