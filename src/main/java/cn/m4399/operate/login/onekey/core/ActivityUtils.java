package cn.m4399.operate.login.onekey.core;

import android.app.Activity;

public class ActivityUtils {
    /**
     * @return Whether the activity can still show windows.
     */
    public static boolean isValid(Activity activity) {
        // Both checks are needed: a finishing activity is not yet destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
