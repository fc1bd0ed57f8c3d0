package cn.m4399.operate.util;

import android.app.Activity;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Checks on the SDK's own screens: whether the SDK is still set up (a process the system killed
 * and restored has lost its config), and whether an activity can still show anything.
 */
public class ActivityChecker {

    public static boolean isSdkConfigMissing() {
        return OperateCenter.getInstance().getConfig() == null;
    }

    /** Finishes an SDK screen that outlived the SDK's config; true if it was finished. */
    public static boolean finishIfExpired(Activity activity) {
        // A null activity counts as finished, so callers stop.
        if (activity == null) {
            return true;
        }
        if (isSdkConfigMissing()) {
            // The notice is shown only while the SDK still holds an app context. The screen
            // finishes either way.
            if (SdkContext.getInstance().getAppContext() != null) {
                DialogUtils.showMessage(activity, ResourceUtils.getString("m4399_ope_process_killed"));
            }
            activity.finish();
            return true;
        }
        return false;
    }

    public static boolean isInvalid(Activity activity) {
        // Activity.isDestroyed needs API 17 or later.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
