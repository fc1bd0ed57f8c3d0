/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: the device id, made once and saved.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;

import java.util.UUID;

public class DeviceIdProvider {

    public static String getDeviceId(Context context) {
        String id = PreferenceUtils.getString(context, "td_pefercen_profile", "deviceId", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            PreferenceUtils.putString(context, "td_pefercen_profile", "deviceId", id);
        }
        return id;
    }
}
