package com.lz.wcdzz;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Helpers for the Java side: the manifest's meta-data, number parsing, and calls into the
 * engine's Lua side.
 */
public class PublicUtil {
	// 调用lua函数 (引擎实现)
	public static native void callLuaFunction(String functionName, String arg);

	/** The application's meta-data value as text; "" when it is missing. */
	public static String getMetaDataStr(String key) {
		Context context = wcdzz.getContext();
		// Before the activity's onCreate runs, mActivity is null and the value is "".
		if (context == null) {
			return "";
		}
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object value = meta == null ? null : meta.get(key);
			// Meta-data that is not a string, such as a number, comes back as its String.valueOf
			// text.
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The number in str; 0 when it is none. */
	public static int getIntValue(String str) {
		// Null, blank, decimal or out-of-range text gives 0, just as "0" does.
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double getDoubleValue(String str) {
		try {
			// Null, blank or non-numeric text gives 0.0.
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static void doLuaFunction(String functionName, String arg) {
		callLuaFunction(functionName, arg);
	}
}
