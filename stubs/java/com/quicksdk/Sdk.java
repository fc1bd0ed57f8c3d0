// Stand-in for QuickSDK's (channel sign-in and billing SDK) entry: init and exit go to the channel;
// the lifecycle calls have nothing to do in a local channel.
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;

public class Sdk {
	private static final Sdk instance = new Sdk();

	public static Sdk getInstance() {
		return instance;
	}

	public void init(Activity act, String productCode, String productKey) {
		Channel.get().init(act, productCode, productKey);
	}

	public void exit(Activity act) {
		Channel.get().exit(act);
	}

	public void onCreate(Activity act) {
	}

	public void onStart(Activity act) {
	}

	public void onRestart(Activity act) {
	}

	public void onResume(Activity act) {
	}

	public void onPause(Activity act) {
	}

	public void onStop(Activity act) {
	}

	public void onDestroy(Activity act) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
	}
}
