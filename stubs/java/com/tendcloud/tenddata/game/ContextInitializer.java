/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: records the device the service runs on.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.util.Log;

public class ContextInitializer {

    public static void init(Context context) {
        Log.i("TalkingData", "device " + DeviceIdProvider.getDeviceId(context));
    }
}
