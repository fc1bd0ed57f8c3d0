package cn.m4399.recharge.utils.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * What the device tells about itself: its ids, SIM, network and installed apps.
 */
public class DeviceUtils {
    /** The IMEI that emulators and devices without a phone report. */
    public static final String INVALID_IMEI = "000000000000000";

    /**
     * Without the phone-state permission, TelephonyManager calls throw SecurityException, a
     * RuntimeException. The getters below catch it and give "".
     */
    private static TelephonyManager phone(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The IMEI, or "" where the device does not give it. */
    public static String getImei(Context context) {
        try {
            String imei = phone(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The IMEI, or the Android id where the device does not give the IMEI. */
    public static String getDeviceId(Context context) {
        String imei = getImei(context);
        if (!NetworkUtils.isEmpty(imei)) {
            return imei;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The Android id can be null too, and then "" stands for neither id.
        return androidId == null ? "" : androidId;
    }

    public static String getImsi(Context context) {
        try {
            // Same rule as getImei: no value or no permission gives "".
            String imsi = phone(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getPhone(Context context) {
        try {
            // Same rule as getImei: no value or no permission gives "".
            String number = phone(context).getLine1Number();
            return number == null ? "" : number;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The active network's type name ("WIFI", "MOBILE"...), or "" when offline. */
    public static String getNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "" : info.getTypeName();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network may still be connecting. Only a connected one counts.
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0, since only whether the package is known matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isQqInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeChatInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text replaces whatever the clipboard held, and it goes in with no label.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** Registers the app with WeChat under the manifest's weixinshare_id. */
    public static void registerWeChat(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // appId is null when the manifest has no meta-data block.
            String appId = info.metaData == null ? null : info.metaData.getString("weixinshare_id");
            // true asks the WeChat SDK to check the WeChat app's signature.
            WXAPIFactory.createWXAPI(context, appId, true).registerApp(appId);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("registerWeChat: %s", e.getMessage());
        }
    }

    /** The SIM's operator code, empty when there is no usable SIM. */
    public static String getSimInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any SIM state but SIM_STATE_READY, such as absent or locked, gives "". Otherwise the
        // code is the MCC followed by the MNC.
        return tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY ? "" : tm.getSimOperator();
    }

    /** Stores the server environment to use from the next start on (test or product). */
    public static void setTestEnvironment(Context context, boolean test) {
        // apply returns before the write reaches disk, so a process killed right after may lose
        // it.
        context.getSharedPreferences("m4399_operate", Context.MODE_PRIVATE).edit().putBoolean("test_environment", test).apply();
    }

    /** A device whose navigation bar sits beside the app in landscape: the real width exceeds the app's. */
    public static boolean isSpecialDevice(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point real = new Point();
        // getRealSize counts the system bars, while widthPixels leaves out a bar beside the app.
        // Example: real width 2340 and app width 2214 give true.
        wm.getDefaultDisplay().getRealSize(real);
        return real.x > context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // 0 when the system has no such dimen. Otherwise it is the bar's size in pixels, whether
        // or not a bar is shown.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
