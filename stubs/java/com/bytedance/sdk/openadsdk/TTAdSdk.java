// Stand-in for the ad SDK's (Pangle, no ad network here) static entry.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
	public static TTAdManager getAdManager() {
		return TTAdManager.instance;
	}
}
