/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: the settings that init gives.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;

public class SdkConfig {
    public static Context appContext;
    static String appId;
    static String channelId;

    public static void setGameAnalyticsAppId(String id) {
        appId = id;
    }

    public static void setChannelId(String id) {
        channelId = id;
    }
}
