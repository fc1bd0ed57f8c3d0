/*
 * Holds one fixed list of runtime permissions and requests all of them together when any is
 * missing. checkPermissionAllGranted stops at the first permission not granted. isPermission
 * reports the state as it was before asking. AdManager.init() triggers the request through
 * checkPermission at startup.
 */
package com.ad.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class AppPermission extends ActivityCompat {
    private static AppPermission instance = null;

    /**
     * The whole array is passed to requestPermissions each time, including entries that are
     * already granted.
     */
    public String[] Permission = {
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.KILL_BACKGROUND_PROCESSES,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.ACCESS_FINE_LOCATION,//访问精细位置 GPS
            Manifest.permission.ACCESS_COARSE_LOCATION,//粗略位置 网络
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.BROADCAST_STICKY,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,//摄像头的权限
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };


    public static AppPermission getinstance() {
        if (instance == null) {
            instance = new AppPermission();
        }
        return instance;
    }

    public boolean isPermission(Activity act) {
        // Returns the state from before the request, so this call returns false even if the user
        // then grants everything.
        boolean ret = checkPermissionAllGranted(act, Permission);
        if (!ret) {
            checkPermission(act, 10090);//申请权限
        }
        return ret;
    }

    //检测权限
    public void checkPermission(final Activity mActivity, int permissionCode) {
        try {
            // Runtime requests exist from API 23 (M), so below that the method does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isAllGranted = checkPermissionAllGranted(mActivity, Permission);
                if (isAllGranted) {
                    return;
                }
                // Results come back under request code 10011.
                ActivityCompat.requestPermissions(
                        mActivity,
                        Permission,
                        10011);
            }
        } catch (Exception e) {
            // The toast is posted to the UI thread so it can be shown whichever thread the failure
            // happened on.
            mActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, "checkPermission error", Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }
    }

    //检查所有权限是否赐予
    public boolean checkPermissionAllGranted(Activity mActivity, String[] permissions) {
        // An empty array skips the loop and returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

}
