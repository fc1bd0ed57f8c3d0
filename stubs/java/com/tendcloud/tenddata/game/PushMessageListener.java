/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: the push messages listener (recorded, not run).
 */
package com.tendcloud.tenddata.game;

import android.util.Log;

public class PushMessageListener {

    public static void start() {
        Log.i("TalkingData", "push listener");
    }
}
