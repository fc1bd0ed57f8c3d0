// Stand-in for Umeng's (share and sign-in service) entry, sign-in part: no QQ or WeChat here, so a
// platform signs in a local account kept on the device for that platform and answers through
// the UMAuthListener on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
	static final int ACTION_GET_INFO = 2;
	private static UMShareAPI instance;
	private final Context context;
	private UMShareConfig config = new UMShareConfig();

	private UMShareAPI(Context context) {
		this.context = context.getApplicationContext();
	}

	public static UMShareAPI get(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new UMShareAPI(context);
		}
		return instance;
	}

	public void setShareConfig(UMShareConfig config) {
		this.config = config;
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences("umeng_accounts", Context.MODE_PRIVATE);
		String uid = prefs.getString(platform.name(), UUID.randomUUID().toString().replace("-", ""));
		prefs.edit().putString(platform.name(), uid).apply();
		final Map<String, String> data = new HashMap<String, String>();
		data.put("uid", uid);
		data.put("name", platform.name().toLowerCase() + uid.substring(0, 4));
		if (config.needAuthOnGetUserInfo) {
			data.put("accessToken", UUID.randomUUID().toString());
		}
		listener.onStart(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(platform, ACTION_GET_INFO, data);
			}
		});
	}

	// A sign-in here answers at once, so none is left pending when the activity is made again.
	public void fetchAuthResultWithBundle(Activity activity, android.os.Bundle savedInstanceState, UMAuthListener listener) {
	}
}
