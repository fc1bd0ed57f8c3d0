// Stand-in for QuickSDK's (channel sign-in and billing SDK) splash screen: it shows the game's
// background colour for a moment, then calls onSplashStop.
package com.quicksdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class QuickSdkSplashActivity extends Activity {
	static final long SPLASH_MS = 1500;

	public abstract void onSplashStop();

	public int getBackgroundColor() {
		return Color.WHITE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View splash = new View(this);
		splash.setBackgroundColor(getBackgroundColor());
		setContentView(splash);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				onSplashStop();
			}
		}, SPLASH_MS);
	}
}
