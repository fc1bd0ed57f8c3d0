package cn.m4399.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * A screen with nothing of its own that asks the system for one permission and reports the
 * answer to the waiting PermissionCallback.
 */
public class AuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        requestPermissions(new String[]{getIntent().getStringExtra("permission")}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        PermissionCallback callback = PermissionHelper.pending;
        PermissionHelper.pending = null;
        finish();
        if (callback != null) {
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }
}
