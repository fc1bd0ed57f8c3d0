package com.arcsoft.hpay100.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class NetworkUtil {

	/**
	 * True when the active network is a mobile one whose access point is a WAP one (cmwap,
	 * uniwap, 3gwap...), which reaches the web only through the carrier's proxy.
	 */
	public static boolean isWapNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, or no active network, counts as not WAP.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		// For mobile networks, extra info holds the APN name. Locale.US keeps the lower-casing
		// independent of the device language.
		String apn = info.getExtraInfo();
		return apn != null && apn.toLowerCase(Locale.US).contains("wap");
	}
}
