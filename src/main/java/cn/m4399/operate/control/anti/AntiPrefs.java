/*
 * Keeps per-uid integer counts of seconds in a private shared-preferences file, keyed by the uid
 * string. With no context, reads return 0 and writes do nothing. Writes use apply, so they are
 * stored asynchronously.
 */
package cn.m4399.operate.control.anti;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.stats.SdkContext;

final class AntiPrefs {
    static int getCount(String uid) {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getInt(uid, 0);
    }

    private static SharedPreferences prefs() {
        Context context = SdkContext.getInstance().getContext();
        return context == null ? null:context.getSharedPreferences("sdk_anti_module", Context.MODE_PRIVATE);
    }

    static void addCount(String uid, int addValue) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            int oldValue = prefs.getInt(uid, 0);
            // Adds to the stored value, treating a missing key as 0; for example, 10 stored plus 5
            // gives 15.
            int newValue = oldValue + addValue;
            prefs.edit().putInt(uid, newValue).apply();
        }
    }

    static void setCount(String uid, int newValue) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(uid, newValue).apply();
        }
    }

    /**
     * Removes the counts of every uid at once.
     */
    static void clearAll() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }
}
