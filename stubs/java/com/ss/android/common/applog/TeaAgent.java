// Stand-in for ByteDance AppLog (analytics service): no server here, so every event is recorded
// in the log under the tag "AppLog", with the app it was configured for.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {
	private static TeaConfig config;

	public static void init(TeaConfig teaConfig) {
		config = teaConfig;
		record("init", "");
	}

	public static void onResume(Context context) {
		record("resume", context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("pause", context.getClass().getSimpleName());
	}

	/** Records one event. */
	public static void record(String event, String params) {
		String app = config == null ? "-" : config.appName + "/" + config.channel + "/" + config.aid;
		Log.i("AppLog", event + " " + params + " " + app);
	}
}
