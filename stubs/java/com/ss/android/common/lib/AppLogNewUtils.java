// Stand-in for ByteDance AppLog's (analytics service) custom events.
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

import org.json.JSONObject;

public class AppLogNewUtils {
	public static void onEventV3(String event, JSONObject params) {
		TeaAgent.record(event, String.valueOf(params));
	}
}
