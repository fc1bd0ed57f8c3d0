/*
 * Stand-in for TalkingData's App Analytics agent (a closed analytics service, not served here):
 * records each page and event it is given in the log under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {

    public static void onPageStart(Context context, String pageName) {
        Log.i(TDGAAccount.TAG, "TCAgent.onPageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.i(TDGAAccount.TAG, "TCAgent.onPageEnd " + pageName);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, String> data) {
        Log.i(TDGAAccount.TAG, "TCAgent.onEvent " + eventId + " " + label + " " + data);
    }
}
