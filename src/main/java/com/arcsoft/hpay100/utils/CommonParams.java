package com.arcsoft.hpay100.utils;

import android.content.Context;
import android.os.Build;

import java.util.Map;

public class CommonParams {

	/**
	 * Adds the parameters every request carries: the app's package and the device's system and
	 * model. Values are Strings, as HttpUtils reads them.
	 */
	public static void addCommonParams(Context context, Map params) {
		// This overwrites earlier values under these keys, so params must be a mutable map.
		params.put("packageName", context.getPackageName());
		params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
		params.put("model", String.valueOf(Build.MODEL));
	}
}
