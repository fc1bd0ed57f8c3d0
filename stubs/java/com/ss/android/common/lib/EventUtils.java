// Stand-in for ByteDance AppLog's (analytics service) predefined events.
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {
	public static void setRegister(String method, boolean success) {
		TeaAgent.record("register", method + " " + success);
	}

	public static void setUpdateLevel(int level) {
		TeaAgent.record("update_level", "" + level);
	}
}
