/*
 * Stand-in for TalkingData Game Analytics' mission events (a closed analytics service, not served
 * here): records each mission step in the log under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAMission {

    public static void onBegin(String missionId) {
        Log.i(TDGAAccount.TAG, "TDGAMission.onBegin " + missionId + " " + TDGAAccount.currentAccount);
    }

    public static void onCompleted(String missionId) {
        Log.i(TDGAAccount.TAG, "TDGAMission.onCompleted " + missionId + " " + TDGAAccount.currentAccount);
    }

    public static void onFailed(String missionId, String cause) {
        Log.i(TDGAAccount.TAG, "TDGAMission.onFailed " + missionId + " " + cause + " " + TDGAAccount.currentAccount);
    }
}
