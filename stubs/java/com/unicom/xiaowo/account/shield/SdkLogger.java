/*
 * Stand-in for the Unicom one-key login SDK's loader log (not served).
 */
package com.unicom.xiaowo.account.shield;

import android.util.Log;

public class SdkLogger {
    private static final String TAG = "uniaccount";

    /** Marks the start of a load. */
    public static void a() {
        Log.d(TAG, "load sdk");
    }

    public static void a(String message) {
        Log.d(TAG, message);
    }

    public static void b(String message) {
        Log.i(TAG, message);
    }
}
