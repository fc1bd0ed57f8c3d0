/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: its log, under the tag "TDGA".
 */
package com.tendcloud.tenddata.game;

import android.util.Log;

public class Logger {
    public static boolean debugEnabled = false;
    public static boolean verboseDisabled = false;

    public static void error(String... parts) {
        Log.e("TDGA", String.join(" ", parts));
    }

    public static void info(String... parts) {
        Log.i("TDGA", String.join(" ", parts));
    }

    public static void debug(String... parts) {
        if (debugEnabled) {
            Log.d("TDGA", String.join(" ", parts));
        }
    }
}
