// Stand-in for QuickSDK's (channel sign-in and billing SDK) application base class: it keeps the
// application for the channel's settings (the manifest's meta-data).
package com.quicksdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class QuickSdkApplication extends Application {
	static Application app;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		app = this;
	}

	/** A meta-data value of the manifest as text, "" when it is missing. */
	static String setting(String key) {
		try {
			Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object value = meta == null ? null : meta.get(key);
			return value == null ? "" : String.valueOf(value);
		} catch (Exception e) {
			return "";
		}
	}
}
