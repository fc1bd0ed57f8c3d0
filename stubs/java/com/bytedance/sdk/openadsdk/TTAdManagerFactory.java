// Stand-in for the ad SDK's (Pangle, no ad network here) manager factory.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManagerFactory {
	public static TTAdManager getInstance(Context context) {
		return TTAdManager.instance;
	}
}
