/*
 * Application subclass that installs MultiDex while the base context is attached and, after
 * QuickSdkApplication's onCreate, initialises the ad manager with this application.
 */
package com.lz.wcdzz;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.ad.sdk.AdManager;
import com.quicksdk.QuickSdkApplication;

public class GameApplication extends QuickSdkApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		AdManager.getinstanc().init(this);
		
		Log.e("GameApplication","GameApplication  onCreate   ");
	}

	@Override
	protected void attachBaseContext(Context base) {
		Log.e("GameApplication","GameApplication  attachBaseContext   ");
		try {
			super.attachBaseContext(base);
			// Exceptions from the parent attach or MultiDex install are logged and swallowed, so
			// startup carries on.
			MultiDex.install(this);
		} catch (Exception e) {
			Log.e("GameApplication","GameApplication  catch ");
		}

	}

}
