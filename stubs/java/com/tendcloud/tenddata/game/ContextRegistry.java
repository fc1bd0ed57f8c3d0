/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: records the package that registers.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.util.Log;

public class ContextRegistry {

    public static void register(Context context) {
        Log.i("TalkingData", "register " + context.getPackageName());
    }
}
