/*
 * Stand-in for the temp-account SDK (com.ssjjsy.tempaccount, a closed library that is not
 * served): it gives each game on this device one temp account, kept in the app's preferences,
 * and answers on the main thread.
 */
package com.ssjjsy.tempaccount;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class TempUserManager {
    private static String gameKey = "";

    /** Sets the game whose temp account is asked for. */
    public static void a(String key) {
        gameKey = key;
    }

    /** Debug mode: this stand-in has none. */
    public static void a(boolean debug) {
    }

    /** Gets (or makes) the temp account of the game set by a(String). */
    public static void a(final Activity activity, long timeoutMillis, final OnGetTempUserCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    callback.a(-1, "no activity");
                    return;
                }
                SharedPreferences prefs = activity.getSharedPreferences("temp_account", Activity.MODE_PRIVATE);
                String uid = prefs.getString(gameKey, null);
                if (uid == null) {
                    uid = "t" + Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L);
                    prefs.edit().putString(gameKey, uid).apply();
                }
                callback.a(new TempUser(null, uid));
            }
        });
    }
}
