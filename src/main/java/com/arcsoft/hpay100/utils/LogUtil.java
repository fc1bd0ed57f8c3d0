package com.arcsoft.hpay100.utils;

import android.util.Log;

public class LogUtil {

	/**
	 * Logs at debug priority under the caller's tag. msg is not formatted.
	 */
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
