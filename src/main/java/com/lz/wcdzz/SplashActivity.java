/*
 * Shows the QuickSDK splash screen on a white background, then starts the wcdzz activity and
 * finishes itself so Back does not return to the splash.
 */
package com.lz.wcdzz;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {

	@Override
	public void onSplashStop() {
		// 闪屏结束后进入游戏界面
		Intent nextActivity = new Intent(this, wcdzz.class);
		startActivity(nextActivity);
		this.finish();
	}

	/*
	 * 闪屏展示的背景颜色
	 */
	@Override
	public int getBackgroundColor() {
		return Color.WHITE;

	}

}
