// Stand-in for Umeng's (share and sign-in service) log: writes to the Android log, tag "umengsocial".
package com.umeng.socialize.utils;

public class Log {

	public static void e(String msg) {
		android.util.Log.e("umengsocial", msg);
	}
}
