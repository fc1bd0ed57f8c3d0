/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: the push service (recorded, not run).
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.util.Log;

public class PushHelper {
    public static String productType;

    public static void startPushService(Context context) {
        Log.i("TalkingData", "push service " + productType);
    }
}
