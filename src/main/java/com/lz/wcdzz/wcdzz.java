package com.lz.wcdzz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tendcloud.tenddata.TalkingDataGA;

/**
 * The game's main activity: it holds what the engine's Java side reads (the activity, the
 * channel names) and hands its lifecycle to the channel bridge.
 */
public class wcdzz extends Activity {
	/**
	 * Static, so the engine's Java side can reach the activity. It is replaced each time onCreate
	 * runs.
	 */
	public static wcdzz mActivity = null;
	// 渠道名字
	public static String plantform = "";
	// 母包平台
	public static String account_plantform = "";
	private QuickSDKH quickSDKH;

	public static Context getContext() {
		return mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the bridge is made: its ads and permission requests read mActivity.
		mActivity = this;
		// Each of these is "" when the manifest lacks the key.
		plantform = PublicUtil.getMetaDataStr("plantform_name");
		account_plantform = PublicUtil.getMetaDataStr("account_plantform");
		quickSDKH = new QuickSDKH(this);
		new Tool(this);
		ShareTool.initShare(savedInstanceState);
		AlioosManager.getInstance().init(this);
	}

	// 分享成功后通知lua
	public void onshareGameSuccess(String platform) {
		PublicUtil.doLuaFunction("onshareGameSuccess", platform);
	}

	@Override
	protected void onStart() {
		// Each lifecycle call runs the activity's own step first, then the bridge's.
		super.onStart();
		quickSDKH.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		quickSDKH.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		quickSDKH.onResume();
		// This is paired with TalkingDataGA.onPause in onPause.
		TalkingDataGA.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		quickSDKH.onPause();
		TalkingDataGA.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		quickSDKH.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		quickSDKH.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		quickSDKH.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		quickSDKH.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both. ImageCrop ignores all but REQUEST_PICK.
		ImageCrop.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	// AppPermission 申请权限的结果
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only results of request 10011 are reported here. A toast through QuickSDKH is shown for
		// each permission refused.
		if (requestCode != 10011) {
			return;
		}
		// Bounded by both arrays, because an interrupted request may hand back empty ones.
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				QuickSDKH.debugToastLog(QuickSDKH.closeToast, "权限未授予 " + permissions[i]);
			}
		}
	}
}
