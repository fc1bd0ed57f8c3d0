package cn.m4399.operate.stats;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.common.permission.PermissionHelper;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.control.anti.AntiBase;
import cn.m4399.operate.core.UserStore;
import cn.m4399.operate.coupon.CouponRepository;
import cn.m4399.operate.screenshot.ScreenshotObserver;
import cn.m4399.operate.device.AccountInfo;
import cn.m4399.operate.device.DeviceInfo;
import cn.m4399.operate.device.GameInfo;
import cn.m4399.operate.ui.widget.ball.AssistBallManager;
import cn.m4399.operate.ui.widget.ball.LockTipHelper;
import cn.m4399.recharge.utils.common.NetworkUtils;

/**
 * The operate SDK's state for the whole process: the application context and the activity on top,
 * the key-value store, the account, the game's config from the server, the device and the login
 * session. One instance, reached as getInstance(), instance() or get().
 */
public class SdkContext {
    private static final SdkContext INSTANCE = new SdkContext();

    private Context appContext;
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);
    private SharedPreferences prefs;
    private AccountInfo accountInfo;
    private DeviceInfo deviceInfo;
    private GameInfo gameInfo = new GameInfo();
    private final ChannelInfo channelInfo = new ChannelInfo();
    private final Session session = new Session();
    private final StateObserver stateObserver = new StateObserver();
    private final LogoutObserver logoutObserver = new LogoutObserver();
    private final PermissionHelper permissionHelper = new PermissionHelper();
    private boolean showUnderAgeTip = true;
    private boolean authDialogShowing;
    // the anti-addiction watch waits for the game's activity after a login page, for its popups' window
    private boolean antiPending;
    private AssistBallManager assistBallManager;
    /** The ball floats over the game, not over the SDK's own pages (the login page on top at login). */
    private WeakReference<Activity> lastGameActivity = new WeakReference<Activity>(null);
    private final LockTipHelper lockTipHelper = new LockTipHelper();

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public static SdkContext instance() {
        return INSTANCE;
    }

    public static SdkContext get() {
        return INSTANCE;
    }

    /**
     * Binds the SDK to the application: its preferences, its device info, and the activity on top,
     * followed through the activity lifecycle. Another application (a new process) starts afresh.
     */
    public void init(Context context) {
        if (appContext == context.getApplicationContext()) {
            return;
        }
        appContext = context.getApplicationContext();
        accountInfo = null;
        session.loggedIn = false;
        gameInfo = new GameInfo();
        prefs = appContext.getSharedPreferences("m4399_operate", Context.MODE_PRIVATE);
        if (context instanceof Activity) {
            activity = new WeakReference<Activity>((Activity) context);
        }
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
                activity = new WeakReference<Activity>(created);
            }

            public void onActivityStarted(Activity started) {
            }

            public void onActivityResumed(Activity resumed) {
                activity = new WeakReference<Activity>(resumed);
                if (!resumed.getClass().getName().startsWith("cn.m4399.")) {
                    lastGameActivity = new WeakReference<Activity>(resumed);
                    if (antiPending) {
                        antiPending = false;
                        AntiBase.getInstance().start();
                    }
                }
            }

            public void onActivityPaused(Activity paused) {
            }

            public void onActivityStopped(Activity stopped) {
            }

            public void onActivitySaveInstanceState(Activity saving, Bundle outState) {
            }

            public void onActivityDestroyed(Activity destroyed) {
                if (activity.get() == destroyed) {
                    activity.clear();
                }
            }
        });
        deviceInfo = new DeviceInfo();
        deviceInfo.init();
    }

    public Context getAppContext() {
        return appContext;
    }

    public Context getContext() {
        return appContext;
    }

    public Activity getActivity() {
        return activity.get();
    }

    // ---- key-value store

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getPreference(String key, String defValue) {
        return getString(key, defValue);
    }

    public void putPreference(String key, String value) {
        putString(key, value);
    }

    public void setPreference(String key, String value) {
        putString(key, value);
    }

    public void savePrefs(HashMap<String, String> values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> e : values.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.apply();
    }

    // ---- account and session

    public synchronized AccountInfo getAccountInfo() {
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
        }
        return accountInfo;
    }

    public synchronized void setAccountInfo(AccountInfo info) {
        accountInfo = info;
    }

    public void setLoggedIn(boolean loggedIn) {
        session.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return session.loggedIn;
    }

    public Session getSession() {
        return session;
    }

    public Session getSessionStore() {
        return session;
    }

    public Session getUserSession() {
        return session;
    }

    public Session getLoginState() {
        return session;
    }

    /** Logs out here and forgets the stored account. */
    public void clearSession() {
        session.clearLocal();
        getAccountInfo().clear();
    }

    public UserStore getUserStore() {
        return UserStore.getInstance();
    }

    /** How the account logged in ("phone" and so on) and whether that was a phone login. */
    public void saveLoginType(String type, boolean phone) {
        putString("login_type", type);
        putString("login_type_phone", String.valueOf(phone));
    }

    public void setLoginUrlPhone(String url) {
        putString("login_url_phone", url);
    }

    public void setLoginUrlBackupPhone(String url) {
        putString("login_url_backup_phone", url);
    }

    public StateObserver getStateObserver() {
        return stateObserver;
    }

    public LogoutObserver getLogoutObserver() {
        return logoutObserver;
    }

    public PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    public PermissionHelper permissions() {
        return getPermissionHelper();
    }

    // ---- the assist ball

    /** The ball of the logged-in account, made at login on the activity on top; null before. */
    public AssistBallManager getAssistBallManager() {
        return assistBallManager;
    }

    /** After a login the ball shows on the activity on top, when the config enables it. */
    private void createBall() {
        Activity top = lastGameActivity.get() != null ? lastGameActivity.get() : getActivity();
        if (top == null) {
            return;
        }
        if (assistBallManager == null) {
            assistBallManager = new AssistBallManager(top);
        } else if (assistBallManager.getActivity() != top) {
            assistBallManager.destroy();
            assistBallManager.setActivity(top);
        }
        assistBallManager.create();
    }

    private void destroyBall() {
        if (assistBallManager != null) {
            assistBallManager.destroy();
        }
    }

    /** A login is confirmed once the session holds it. */
    public boolean isLoginConfirmed() {
        return isLoggedIn();
    }

    // ---- anti-addiction and real-name

    /** The logged-in account, as the anti-addiction module reads it (uid, age state). */
    public AccountInfo getUser() {
        return getAccountInfo();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** The game's config from the server. */
    public GameInfo getConfig() {
        return gameInfo;
    }

    /** Whether a minor's ID gets the under-age tip before it is bound (the server's config). */
    public boolean isAgeCheckEnabled() {
        return gameInfo.isAgeCheckEnabled();
    }

    /** The under-age tip shows once a run. */
    public boolean shouldShowUnderAgeTip() {
        return showUnderAgeTip;
    }

    public void setShowUnderAgeTip(boolean show) {
        showUnderAgeTip = show;
    }

    public void setAuthDialogShowing(boolean showing) {
        authDialogShowing = showing;
    }

    public StateObserver getLoginManager() {
        return stateObserver;
    }

    /** The SDK's dialogs by level, kept by the anti-addiction module. */
    public AntiBase getDialogManager() {
        return AntiBase.getInstance();
    }

    public AntiBase getDialogCache() {
        return getDialogManager();
    }

    public AntiBase getDialogRegistry() {
        return getDialogManager();
    }

    public SdkContext getEnvironment() {
        return this;
    }

    public SdkContext getUiManager() {
        return this;
    }

    /** The delayed coupons the ball tells of. */
    public CouponRepository getDelayManager() {
        return getCouponRepository();
    }

    public LockTipHelper getLockTipHelper() {
        return lockTipHelper;
    }

    /** The ball's ping figures, handed on to the listeners (the user center's header). */
    public PingMonitor getPingObserver() {
        return pingMonitor;
    }

    /** Leaves the game: finishes the activity on top and ends the process. */
    public void quit() {
        Activity top = getActivity();
        if (top != null) {
            top.finish();
        }
        Process.killProcess(Process.myPid());
    }

    // ---- the game's config (one object under the names its callers use)

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public GameInfo getGameConfig() {
        return gameInfo;
    }

    public GameInfo getGameSettings() {
        return gameInfo;
    }

    public GameInfo getLoginConfig() {
        return gameInfo;
    }

    public GameInfo getFeatureConfig() {
        return gameInfo;
    }

    public GameInfo getEntryConfig() {
        return gameInfo;
    }

    public GameInfo getConfigManager() {
        return gameInfo;
    }

    public String getDownloadUrl() {
        return gameInfo.getDownloadUrl();
    }

    // ---- device

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** The game center's udid is the device's. */
    public DeviceInfo getGameCenterInfo() {
        return deviceInfo;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    /** The "device" request parameter: the device, the game and the channel as JSON. */
    public String buildDeviceParam(String udid) {
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", deviceInfo.getDeviceId());
            json.put("udid", NetworkUtils.isEmpty(udid) ? deviceInfo.getUdid() : udid);
            json.put("model", deviceInfo.getModel());
            json.put("system_version", deviceInfo.getSystemVersion());
            json.put("platform_type", DeviceInfo.getOsName());
            json.put("network_type", deviceInfo.getNetwork());
            json.put("channel", channelInfo.getChannelId());
            OperateCenterConfig config = OperateCenter.getInstance().getConfig();
            json.put("game_key", config == null ? "" : config.getGameKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getDevice() {
        return buildDeviceParam(null);
    }

    public String getDeviceCode() {
        return getDevice();
    }

    public String getDeviceId() {
        return getDevice();
    }

    public String getDeviceParam() {
        return getDevice();
    }

    /** The login session: whether an account is logged in now. */
    public class Session {
        private boolean loggedIn;

        /** A stored account that the server has just confirmed is logged in. */
        public void refresh() {
            loggedIn = !NetworkUtils.isEmpty(getAccountInfo().getState());
        }

        /** A new login starts. */
        public void reset() {
            loggedIn = false;
        }

        /** Ends the session and forgets how it logged in (login type, phone login pages). */
        public void clear() {
            clearLocal();
            for (String key : new String[]{"login_type", "login_type_phone", "login_url_phone", "login_url_backup_phone"}) {
                prefs.edit().remove(key).apply();
            }
        }

        /** Ends the session here: no account is logged in, and the parts that need one stop. */
        public void clearLocal() {
            loggedIn = false;
            stopUserCenter();
            destroyBall();
            antiPending = false;
            AntiBase.getInstance().destroy();
        }
    }

    /** Whether a logged-in account is waiting to be logged out (as the assist ball shows it). */
    public static class LogoutObserver {
        private boolean pending;

        public void onLogoutPending() {
            pending = true;
        }

        public void onLogoutCleared() {
            pending = false;
        }
    }

    /** Tells the SDK's parts that the account logged in or out, or its identity changed. */
    public class StateObserver {
        public void onLogin() {
            session.loggedIn = true;
            startUserCenter();
            Activity top = getActivity();
            antiPending = top == null || top.getClass().getName().startsWith("cn.m4399.");
            if (!antiPending) {
                AntiBase.getInstance().start();
            }
            createBall();
        }

        public void onLogout() {
            session.loggedIn = false;
            destroyBall();
            stopUserCenter();
        }

        /** A switch of account logged the old one out and ended with no account: the game hears of it. */
        public void onSwitchFailed() {
            onLogout();
            OperateCenter.OnInitGloabListener listener = OperateCenter.getInstance().getOnInitGloabListener();
            if (listener != null) {
                listener.onUserAccountLogout(false);
            }
        }

        public void onIdInfoChanged() {
            getAccountInfo().save();
            // the age state may have changed: the anti-addiction watch starts again with it
            AntiBase.getInstance().restart();
        }
    }

    /** The channel the APK was packed for. */
    public class ChannelInfo {
        public String getChannelId() {
            return getString("channel_id", null);
        }

        public void setChannelId(String id) {
            putString("channel_id", id);
        }
    }

    // ---- the user center

    private CouponRepository couponRepository;
    private ScreenshotObserver screenshotObserver;
    private final PingMonitor pingMonitor = new PingMonitor();
    private final StatsReporter statsReporter = new StatsReporter();
    private boolean vipDismissed;

    public AccountInfo getUserInfo() {
        return getAccountInfo();
    }

    public AccountInfo getAccount() {
        return getAccountInfo();
    }

    public Activity getTopActivity() {
        return getActivity();
    }

    public Activity getCurrentActivity() {
        return getActivity();
    }

    /** The game's own activity, as the game handed it to the SDK's config. */
    public Activity getGameActivity() {
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        return config != null && config.getAppContext() instanceof Activity ? (Activity) config.getAppContext() : getActivity();
    }

    public GameInfo getSettings() {
        return gameInfo;
    }

    public GameInfo getUserConfig() {
        return gameInfo;
    }

    public GameInfo getGame() {
        return gameInfo;
    }

    public String getGameCenterUrl() {
        return gameInfo.getGameCenterUrl();
    }

    public String getGameBoxUrl() {
        return gameInfo.getGameCenterUrl();
    }

    public String getValue(String key, String defValue) {
        return getString(key, defValue);
    }

    public void putValue(String key, String value) {
        putString(key, value);
    }

    public void removePreference(String key) {
        prefs.edit().remove(key).apply();
    }

    public PingMonitor getPingMonitor() {
        return pingMonitor;
    }

    public synchronized CouponRepository getCouponRepository() {
        if (couponRepository == null) {
            couponRepository = new CouponRepository();
        }
        return couponRepository;
    }

    public void setVipDismissed(boolean dismissed) {
        vipDismissed = dismissed;
    }

    public StatsReporter getStatsReporter() {
        return statsReporter;
    }

    public StatsReporter getStatsManager() {
        return statsReporter;
    }

    /** The user center's page closes: the game hears that the player is back (an "exit" event). */
    public StatsReporter getExitHandler() {
        return statsReporter;
    }

    public StatsReporter getUserManager() {
        return statsReporter;
    }

    /**
     * The user center's watchers of the logged-in player: the coupon countdown and the screenshot
     * watcher start with a login and stop with the logout.
     */
    void startUserCenter() {
        stopUserCenter();
        getCouponRepository().reloadDelays();
        screenshotObserver = new ScreenshotObserver(appContext);
    }

    void stopUserCenter() {
        if (couponRepository != null) {
            couponRepository.stopCountdown();
            couponRepository = null;
        }
        if (screenshotObserver != null) {
            screenshotObserver.stop();
            screenshotObserver = null;
        }
    }

    /** The user center's reports: its page views and the player's moves, sent as events. */
    public class StatsReporter {
        public void report() {
            EventLogger.log("usercenter.vip_notice", null);
        }

        public void flush() {
            EventLogger.log("usercenter.activation", null);
        }

        public void onExit() {
            EventLogger.log("usercenter.exit", null);
        }

        public void prepareSwitch() {
            EventLogger.log("usercenter.switch", null);
        }
    }
}
