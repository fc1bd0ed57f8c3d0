// Stand-in for the ad SDK's (Pangle, no ad network here) manager: one per process, reached through
// TTAdManagerFactory and TTAdSdk.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
	static final TTAdManager instance = new TTAdManager();
	String appId;

	public TTAdManager setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public TTAdManager setName(String name) {
		return this;
	}

	public TTAdManager isUseTextureView(boolean use) {
		return this;
	}

	public TTAdManager openDebugMode() {
		return this;
	}

	public TTAdManager setDirectDownloadNetworkType(int... types) {
		return this;
	}

	public void requestPermissionIfNecessary(Context context) {
	}

	public TTAdNative createAdNative(Context context) {
		return new TTAdNative(appId);
	}

	/**
	 * Fixed text here; Pangle's gives its SDK version.
	 */
	public String getSDKVersion() {
		return "stand-in";
	}
}
