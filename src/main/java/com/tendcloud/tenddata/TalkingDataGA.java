/*
 * Static entry point of a game analytics SDK: init stores the app id and channel in static fields
 * and shared preferences, then starts session tracking, loads the current account and, in the
 * app's main process only, hooks activity lifecycle, starts push and posts a startup message. Page
 * resume/pause calls and custom events become Message objects posted to the MessageDispatcher
 * handler, so the recording work runs on that handler's thread, not the caller's. Static flags
 * (initializing, sSDKInitialized, lifecycleRegistered) tie the calls together: onResume runs init
 * from manifest meta-data when neither flag is set, and once lifecycle callbacks are registered,
 * manual onPause only logs. Global key-values set here are merged into every later event.
 */
package com.tendcloud.tenddata;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tendcloud.tenddata.game.ActivityManagerCallback;
import com.tendcloud.tenddata.game.ContextInitializer;
import com.tendcloud.tenddata.game.ContextRegistry;
import com.tendcloud.tenddata.game.DeviceIdProvider;
import com.tendcloud.tenddata.game.LifecycleCallbacks;
import com.tendcloud.tenddata.game.Logger;
import com.tendcloud.tenddata.game.MessageDispatcher;
import com.tendcloud.tenddata.game.PreferenceUtils;
import com.tendcloud.tenddata.game.PushHelper;
import com.tendcloud.tenddata.game.PushMessageListener;
import com.tendcloud.tenddata.game.Records.EventRecord;
import com.tendcloud.tenddata.game.SdkConfig;
import com.tendcloud.tenddata.game.Session;
import com.tendcloud.tenddata.game.SessionTracker;
import com.tendcloud.tenddata.game.TestDeviceHandler;
import com.tendcloud.tenddata.game.TestDeviceManager;
import com.tendcloud.tenddata.game.Utils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TalkingDataGA {

    /**
     * Platform source codes; sPlatformType holds one of them and defaults to native.
     */
    public static final int PLATFORM_TYPE_NATIVE = 0;
    public static final int PLATFORM_TYPE_COCOS2DX = 1;
    public static final int PLATFORM_TYPE_UNITY = 2;
    public static final int PLATFORM_TYPE_AIR = 3;
    public static final int PLATFORM_TYPE_PHONEGAP = 4;
    /**
     * LOG TAG.
     */
    static final String LOG_TAG = "TDGA";
    /**
     * application context.
     */
    public static Context appContext;
    /**
     * 5 * 60 * 1000 = 300000 ms, i.e. five minutes.
     */
    static final long SESSION_INTERVAL_MS = 5 * 60 * 1000L;
    /**
     * Application meta-data key that contains the app-id.
     */
    private static final String APP_ID_META_KEY = "TDGA_APP_ID";
    /**
     * Application meta-data key that contains the app channel id.
     */
    private static final String CHANNEL_ID_META_KEY = "TDGA_CHANNEL_ID";
    public static final boolean DEBUG = false;
    /**
     * 平台来源，默认原生安卓。
     */
    public static int sPlatformType = PLATFORM_TYPE_NATIVE;
    /**
     * appkey
     */
    public static String appKey;
    /**
     * 用户渠道id
     */
    static String partnerId;
    /**
     * game-appkey
     */
    static String gameAppKey;
    /**
     * Handler field shared at package level; this class never assigns it.
     */
    static Handler controllerHandler;
    /**
     * pushDisabled
     */
    static boolean pushDisabled = false;


    /**
     * lifecycleResumeEnabled
     */
    public static boolean lifecycleResumeEnabled = false;

    /**
     * 初始化完成否
     */
    public static AtomicBoolean sSDKInitialized = new AtomicBoolean(false);

    /**
     * 是否初始化中
     */
    public static boolean initializing = false;

    /**
     * 是否运行在主进程
     */
    static boolean mainProcess = false;

    /**
     * Set only after lifecycle hooking succeeds in registerLifecycleCallbacks; while true, onPause
     * skips its manual pause message, and onResume skips its manual path when
     * lifecycleResumeEnabled is also true.
     */
    private static boolean lifecycleRegistered = false;

    /**
     * 待处理消息的线程
     */
    public static HandlerThread controllerThread = new HandlerThread("Controller Message Processing Thread");

    /**
     * 待处理消息的线程
     */
    public static HandlerThread sPushMessage = new HandlerThread("Controller sPushMessage Processing Thread");

    static {
        // Both handler threads start when the class loads, so they are running before any public
        // method is called.
        controllerThread.start();
        sPushMessage.start();

    }

    /**
     * 存放全局的key,value
     */
    protected static final Map globalKeyValues = new TreeMap();

    /**
     * Returns the value of the first bundle key that equals key ignoring case, e.g. a
     * "tdga_app_id" entry matches TDGA_APP_ID. Returns "" when the bundle is null or no key
     * matches, so callers test for emptiness rather than null.
     */
    private static String getBundleValueIgnoreCase(Bundle bundle, String key) {
        if (bundle != null) {
            for (String keyInBundle : bundle.keySet()) {
                if (keyInBundle.equalsIgnoreCase(key)) {
                    // String.valueOf turns a stored null value into the text "null" and non-string
                    // values into their text form.
                    return String.valueOf(bundle.get(keyInBundle));
                }
            }
        }
        return "";
    }

    /**
     * 初始化TDGA并记录当前页面可见
     *
     * @param activity
     */
    protected static final void onResumeInit(Activity activity, String appKey, String appChannel) {

        if (TextUtils.isEmpty(appKey)) {
            Logger.error("APP ID not allow empty. Please check it.");
        } else {
            try {
                // The whole body runs only before lifecycle callbacks exist; after that the
                // callbacks report resumes and this method does nothing.
                if (!lifecycleRegistered) {
                    // Skipped while another init is in progress or already done, so init is not
                    // re-entered from here.
                    if (!isSdkInitialized() && !initializing) {
                        init(activity, appKey, appChannel);
                    }

                    Logger.info("TalkingDataGA.onResume# " + activity.getLocalClassName());

                    sendPageResume(activity.getApplicationContext(), activity.getLocalClassName());

                    if (!lifecycleRegistered) {
                        registerLifecycleCallbacks(activity);
                    }
                }
            } catch (Throwable e) {
                Logger.error("TalkingDataGA.onResume#", e.getMessage());
            }
        }
    }

    /**
     * Reads the app id from manifest meta-data and the channel from the tdconfig.json asset,
     * falling back to the channel meta-data entry when the asset gives null or "". Any failure,
     * including a missing package entry, is caught and only logged, so the SDK stays
     * uninitialized.
     */
    protected static void initFromManifest(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String appKey = getBundleValueIgnoreCase(metaData, APP_ID_META_KEY);
            String channelId = Utils.readAssetString(context, "tdconfig.json");
            Logger.info(LOG_TAG, "Channel id from assets json is: " + channelId);
            if (channelId == null || channelId.equals("")) {
                channelId = getBundleValueIgnoreCase(metaData, CHANNEL_ID_META_KEY);
            }

            // Without an app id init is never called, so later onEvent(String, ...) calls are
            // rejected as not initialized.
            if (TextUtils.isEmpty(appKey)) {
                Logger.error("TalkingDataGA.initSDK()#" + APP_ID_META_KEY + " not found in AndroidManifest.xml!");
            } else {
                if (channelId == null) {
                    channelId = "TalkingData";
                }
                init(context, appKey, channelId);
            }
        } catch (Throwable e) {
            Logger.error("TalkingDataGA.initSDK()#Failed to load meta-data");
        }
    }

    /**
     * 当前页面可见
     * <p>
     * 记录每个页面的访问起始，如在Activity.onResume中调用，传入的参数为当前activity的名称。
     *
     * @param pageName 当前activity的名称。
     */
    public static final void sendPageResume(Context context, String pageName) {
        // Posts message code 1 with the page name; sendPagePause uses code 2 for the same page
        // name.
        dispatchMessage(context, pageName, 1);
    }

    /**
     * 发送message抽象方法
     *
     * @param pageName
     * @param messageState
     */
    public static void sendPageMessage(Context context, String pageName, int messageState) {
        // Passes any caller-chosen code straight to the dispatcher handler.
        dispatchMessage(context, pageName, messageState);

    }

    /**
     * 返回true则为sdk初始化成功，false则没有初始化成功
     */
    public static boolean isSdkInitialized() {
        return sSDKInitialized.get();
    }

    /**
     * Registers the Activity Lifecycle Callbacks.
     */
    private static void registerLifecycleCallbacks(Context context) {
        // On API 14 and later uses Application.registerActivityLifecycleCallbacks; older versions
        // proxy the system activity manager instead. lifecycleRegistered is set only after the
        // registration call returns, so a failure leaves it false and a later onResume or onPause
        // retries.
        if (Utils.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            try {
                Application application = null;
                // Only an Activity or an Application yields an Application; any other Context
                // leaves it null and nothing is registered.
                if (context instanceof Activity) {
                    application = ((Activity) context).getApplication();
                } else if (context instanceof Application) {
                    application = (Application) context;
                }

                if (application != null && !lifecycleRegistered) {
                    // The listener and the callbacks interface are loaded by name and invoked by
                    // reflection; the LifecycleCallbacks instance is created through its
                    // no-argument constructor.
                    Class<?> listenerClass = Class
                            .forName(LifecycleCallbacks.class
                                    .getCanonicalName());
                    Class<?> callbacksClass = Class
                            .forName("android.app.Application$ActivityLifecycleCallbacks");
                    Method method = application.getClass().getMethod("registerActivityLifecycleCallbacks",
                            callbacksClass);
                    method.invoke(application, listenerClass.newInstance());
                    lifecycleRegistered = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (!lifecycleRegistered) {
            ActivityManagerCallback callback = new ActivityManagerCallback();
            try {
                // Hooking ActivityManager instance
                Class<?> ActivityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
                // Replaces the gDefault field of ActivityManagerNative with a proxy of
                // IActivityManager that routes calls through the callback.
                Utils.installProxy(ActivityManagerNativeClass, callback, "gDefault", "android.app.IActivityManager");
                lifecycleRegistered = true;
            } catch (Throwable throwable) {
                Log.e(LOG_TAG, "registerActivityLifecycleListener " + throwable.getMessage());
            }
        }
    }

    /**
     * 当前页面不可见
     * <p>
     * 记录每个页面的访问结束，如在Activity.onPause中调用，传入的参为当前activity的名称。
     *
     * @param pageName 当前activity的名称。
     */
    public static final void sendPagePause(Context context, String pageName) {
        dispatchMessage(context, pageName, 2);
    }

    /**
     * Adds dispatching of Message to handler.
     *
     * @param pageName
     * @param messageState
     */
    private static final void dispatchMessage(Context context, String pageName, int messageState) {
        // Each dispatch refreshes the shared appContext, so getDeviceId() and onEvent(String, ...)
        // can work after a page call even if init has not set it.
        appContext = context.getApplicationContext();
        Handler handler = MessageDispatcher.getHandler();
        // The page name travels as the Message obj and the state as its what code.
        handler.sendMessage(Message.obtain(handler, messageState, pageName));
    }

    /**
     * Checks is main process.
     */
    private static boolean isMainProcess(Context context) {
        // True only if some running process has this process's pid and the name declared in the
        // app's ApplicationInfo; a null process list or any exception gives false, which turns off
        // the main-process-only steps in init.
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            String mainProcessName = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).processName;
            List processInfos = am.getRunningAppProcesses();
            if (processInfos != null) {
                for (Object info : processInfos) {
                    ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo) info;
                    if (android.os.Process.myPid() == processInfo.pid
                            && processInfo.processName.equals(mainProcessName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static String callNullMethod() {
        Log.d(LOG_TAG, "null method called");
        return null;
    }

    /**
     * Start push.
     */
    private static void startPushService(Context context) {
        try {
            PushHelper.startPushService(context);
        } catch (Throwable e) {
            if (Logger.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取appid通过本地操作
     *
     * @param context
     * @return
     */
    public static final String getAppId(Context context) {
        // Lazy fallback: when the field is empty it is read back from the preferences that init
        // wrote, so the value survives a restart before init runs again; nothing stored gives "".
        if (Utils.isEmpty(appKey)) {
            appKey = PreferenceUtils.getString(context, "td_pefercen_profile",
                    "appkey", "");
        }
        return appKey;
    }

    /**
     * 获取app的context
     *
     * @return
     */
    public static final Context getContext() {
        return appContext;
    }

    /**
     * 获取deviceid的接口。
     *
     * @return
     */
    public static String getDeviceId() {
        // Null until appContext is set by init, a page dispatch or onEvent.
        return appContext != null ? DeviceIdProvider.getDeviceId(appContext) : null;
    }

    public static String getDeviceId(Context context) {
        Logger.debug("TalkingDataGA.getDeviceId#Called.");
        return context == null ? null : DeviceIdProvider.getDeviceId(context);
    }

    /**
     * 返回 game-appkey
     *
     * @param context
     * @return
     */
    public static final String getGameAppId(Context context) {
        // Same lazy preference fallback as getAppId, using the "gameappkey" entry.
        if (Utils.isEmpty(gameAppKey)) {
            gameAppKey = PreferenceUtils.getString(context, "td_pefercen_profile",
                    "gameappkey", "");
        }

        return gameAppKey;
    }

    /**
     * 获取渠道id通过本地存储
     *
     * @param context @return
     */
    public static final String getPartnerId(Context context) {
        // Same lazy preference fallback, using the "partnerId" entry.
        if (Utils.isEmpty(partnerId)) {
            partnerId = PreferenceUtils.getString(context, "td_pefercen_profile",
                    "partnerId", "");
        }
        return partnerId;
    }

    /**
     * 初始化设置
     *
     * @param context （必填）
     * @param appId   应用程序标识（必填）
     * @param partnerId
     */
    public synchronized static void init(Context context, String appId, String partnerId) {
        // Synchronized and guarded by sSDKInitialized, so only the first completed call does the
        // work and later calls return at once.
        if (!sSDKInitialized.get()) {
            initializing = true;

            // The application context is stored before asset reads and preference writes, which
            // use it.
            appContext = context.getApplicationContext();
            SdkConfig.appContext = context.getApplicationContext();

            // Without INTERNET permission the app id, channel and preferences are not set, but the
            // rest of init still runs and the SDK is marked initialized.
            if (!Utils.hasPermission(context, Manifest.permission.INTERNET)) {
                Logger.error("stop working...application do not have permission to send data, "
                        + "you must add <uses-permission android:name=\"android.permission.INTERNET\"/> to your AndroidManifest.xml.");
            } else {
                String sdk_appId = appId;
                String sdk_partnerId = "";
                if (!Utils.isEmpty(appId)) {
                    // An id with a dash keeps only its second dash-separated part, e.g. "ab-cd-ef"
                    // gives "cd"; an id such as "ab-" has no second part, the index throws, and
                    // the id becomes null.
                    if(appId.contains("-")){
                        try {
                            sdk_appId = appId.split("-")[1];
                        } catch (Throwable e) {
                            if (Logger.debugEnabled)
                                e.printStackTrace();
                            sdk_appId = null;
                        }
                    }
                }
                appKey = sdk_appId;
                gameAppKey = "game-" + sdk_appId;
                String configChannelId = Utils.readAssetString(appContext, "ChannelConfig.json");
                Logger.info(LOG_TAG, "Channel id from assets json is: " + configChannelId);
                // A non-empty ChannelConfig.json asset overrides the partnerId argument; otherwise
                // the argument is used as given.
                if (configChannelId == null || configChannelId.equals("")) {
                    sdk_partnerId = partnerId;
                }else{
                    sdk_partnerId = configChannelId;
                }

                Logger.info("TalkingData Game Analytics Android_Native_SDK SDK Init:\nSDK version is3.2.18\nApp ID is :"
                        + appId + "\nChannel is :" + sdk_partnerId);
                // save to global param.
                PreferenceUtils.putString(context, "td_pefercen_profile", "appkey",
                        sdk_appId);
                // Persisting these three values lets getAppId, getGameAppId and getPartnerId
                // recover them without init.
                PreferenceUtils.putString(context, "td_pefercen_profile", "gameappkey",
                        "game-" + sdk_appId);
                PreferenceUtils.putString(context, "td_pefercen_profile", "partnerId",
                        sdk_partnerId);

                partnerId = sdk_partnerId;

                SdkConfig.setGameAnalyticsAppId(appKey);
                SdkConfig.setChannelId(partnerId);

            }

            ContextInitializer.init(appContext);
            SessionTracker.start();

            PushHelper.productType = "game";
            ContextRegistry.register(context);

            // The loaded account is attached to every EventRecord that onEvent builds.
            TDGAAccount.currentAccount = TDGAAccount.load(appContext);

            mainProcess = isMainProcess(context);
            // Lifecycle hooks, push, the startup message and the test-device listener are set up
            // only in the main process, so secondary processes record without them.
            if (mainProcess) {
                registerLifecycleCallbacks(context);
                if (!pushDisabled) {
                    startPushService(appContext);
                    PushMessageListener.start();
                }

                Handler handler = MessageDispatcher.getHandler();
                // Message code 100 carries no payload.
                handler.sendMessage(Message.obtain(handler, 100));

                TestDeviceManager.getInstance(appContext).registerTestDeviceListener(new TestDeviceHandler());
            }

            // The initialized flag is set last, so isSdkInitialized reports true only after every
            // step above has run.
            initializing = false;
            sSDKInitialized.set(true);
            Logger.info("TalkingDataGA.init()# TDGA Initialized Completed.");
        }
    }

    /**
     * 自定义的事件，使用key，value的键值对传给后台
     * <p>
     * 已设置的全局属性会与eventData一起记录。
     *
     * @param eventID
     * @param eventData
     */

    public static void onEvent(Context context, String eventID, Map eventData) {

        try {
            if (TextUtils.isEmpty(eventID)) {
                Logger.error("TalkingDataGA.onEvent()# event id is empty.");
            } else {

                appContext = context.getApplicationContext();

                // Globals are copied first and event data second, so an event value wins on a
                // shared key: globals {level=3} with event {level=5} record level=5. With no
                // globals, eventData is passed through unchanged and may be null.
                if (globalKeyValues.size() > 0) {
                    Map tempMap = new TreeMap();
                    tempMap.putAll(globalKeyValues);
                    if (eventData != null && eventData.size() > 0) {
                        tempMap.putAll(eventData);
                    }
                    eventData = tempMap;
                }

                // Event ids starting with "__" are never logged here, and no event is logged once
                // verbose logging is turned off.
                if (!Logger.verboseDisabled && !(eventID == null || eventID.startsWith("__"))) {
                    StringBuilder eventString = new StringBuilder();
                    eventString.append("TalkingDataGA.onEvent()# eventid:" + eventID);
                    if (eventData != null && eventData.size() > 0) {
                        eventString.append(" map size:" + eventData.size());
                    }
                    Logger.info(eventString.toString());
                }

                // The record captures the session id and account at call time; posting it with
                // code 5 hands the rest of the work to the dispatcher thread.
                EventRecord record = new EventRecord(Session.sessionId,
                        TDGAAccount.currentAccount,
                        eventID, eventData);

                Handler handler = MessageDispatcher.getHandler();
                handler.sendMessage(Message.obtain(handler, 5, record));
            }
        } catch (Throwable e) {
            Logger.error("TalkingDataGA.onEvent#", e.getMessage());
        }
    }


    public static void onEvent(String eventID, Map eventData) {
        try {
            // Rejected only when init has neither finished nor started; during init the call goes
            // on with the appContext that init has already set.
            if (!isSdkInitialized() && !initializing) {
                Logger.error("TalkingDataGA.onEvent()#SDK not initialized. ");
                return;
            }
            onEvent(appContext, eventID, eventData);
        } catch (Throwable e) {
            Logger.error("TalkingDataGA.onEvent#", e.getMessage());
        }
    }

    /**
     * 发送不带属性的事件
     *
     * @param eventID
     */
    public static void onEvent(String eventID) {
        onEvent(eventID, null);
    }

    /**
     * Invoked on application Kill.
     */
    public static final void onKill() {
        try {
            // Logs an error only when init has started but not finished; in every other case,
            // including no init at all, the session is ended and the tracker stopped.
            if (!isSdkInitialized() && initializing) {
                Logger.error("TalkingDataGA.onKill()#SDK not initialized.");
            } else {
                Session.end();
                SessionTracker.stop();
            }
        } catch (Throwable e) {
            Logger.error("TalkingDataGA.onKill() #" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 当前页面不可见
     * <p>
     * 记录每个页面的访问结束，如在Activity.onPause中调用，传入的参为当前activity的名称。
     *
     * @param activity
     */
    public static final void onPause(Activity activity) {
        try {
            // Once lifecycle callbacks are registered, pauses come from them, so sending one here
            // would record the page twice.
            if (lifecycleRegistered) {

                Logger.info("TalkingDataGA.onPause# From LifecycleCallbacks.");

            } else if (isSdkInitialized() || initializing) {
                Logger.info("TalkingDataGA.onPause# " + activity.getLocalClassName());

                sendPagePause(activity.getApplicationContext(), activity.getLocalClassName());

                // A manual pause also tries to register lifecycle callbacks, so later pauses
                // switch to the callback path.
                if (!lifecycleRegistered) {
                    registerLifecycleCallbacks(activity);
                }
            } else {
                Logger.error("TalkingDataGA.onPause()#SDK not initialized");
            }
        } catch (Throwable e) {
            Logger.error("TalkingDataGA.onPause#", e.getMessage());
        }
    }

    /**
     * 当前页面可见
     * <p>
     * 记录每个页面的访问起始，如在Activity.onResume中调用，传入的参数为当前activity的名称。
     *
     * @param activity
     */
    public static final void onResume(Activity activity) {
        try {

            // Both flags are needed to defer to the callbacks; with lifecycleResumeEnabled false a
            // resume is still sent manually even after registration.
            if (lifecycleRegistered && lifecycleResumeEnabled) {

                Logger.info("TalkingDataGA.onResume# From LifecycleCallbacks.");

            } else {
                // First resume without prior init reads the app id and channel from the manifest
                // and assets.
                if (!isSdkInitialized() && !initializing) {
                    // 执行initFromManifest()方法，寻找AndroidManifest.xml中配置的appkey和channelid
                    initFromManifest(activity);
                }
                Logger.info("TalkingDataGA.onResume# " + activity.getLocalClassName());

                sendPageResume(activity.getApplicationContext(), activity.getLocalClassName());
                if (!lifecycleRegistered) {
                    registerLifecycleCallbacks(activity);
                }
            }
        } catch (Throwable e) {
            Logger.info("TalkingDataGA.onResume# " + e.getMessage());
        }
    }

    /**
     * 移除一个全局的属性
     *
     * @param key
     */
    public static void removeGlobalKV(String key) {
        // Logging is skipped for a null key, but the remove still runs, and a null key throws in
        // the TreeMap; the exception reaches the caller.
        if (key != null) {
            Logger.info("TalkingDataGA.removeGlobalKV# key:" + key);
        }
        globalKeyValues.remove(key);
    }

    /**
     * 设置一个全局属性，这个属性会和之后的所有event一起记录
     *
     * @param key
     * @param value
     */
    public static void setGlobalKV(String key, Object value) {

        // A null value is stored and only its logging is skipped; a null key throws in the
        // TreeMap.
        if (key != null && value != null) {
            Logger.info("TalkingDataGA.setGlobalKV# key:" + key + " value:" + value.toString());
        }

        globalKeyValues.put(key, value);
    }

    /**
     * 禁用push功能
     */
    public static void setPushDisabled() {
        // Checked only inside init, so it must be called before init to keep push from starting.
        pushDisabled = true;
    }

    /**
     * 关闭verbose日志
     */
    public static void setVerboseLogDisabled() {
        // Silences only the onEvent info line guarded by this flag.
        Logger.verboseDisabled = true;
    }


}
