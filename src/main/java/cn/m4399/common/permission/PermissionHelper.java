package cn.m4399.common.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Asks for a runtime permission: at once if it is already granted, else through AuthActivity,
 * which shows the system's request with the reason as its title.
 */
public class PermissionHelper {
    static PermissionCallback pending;

    public void request(Activity activity, PermissionCallback callback, String title, String permission) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }
        pending = callback;
        activity.startActivity(new Intent(activity, AuthActivity.class)
                .putExtra("title", title).putExtra("permission", permission));
    }
}
