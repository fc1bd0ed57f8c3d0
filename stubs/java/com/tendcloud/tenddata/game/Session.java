/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: the current session.
 */
package com.tendcloud.tenddata.game;

import android.util.Log;

public class Session {
    public static String sessionId;

    public static void end() {
        Log.i("TalkingData", "session end " + sessionId);
        sessionId = null;
    }
}
