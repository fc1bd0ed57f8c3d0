/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: starts and stops the session.
 */
package com.tendcloud.tenddata.game;

import android.util.Log;

import java.util.UUID;

public class SessionTracker {

    public static void start() {
        Session.sessionId = UUID.randomUUID().toString();
        Log.i("TalkingData", "session start " + Session.sessionId);
    }

    public static void stop() {
        Log.i("TalkingData", "session tracker stop");
    }
}
