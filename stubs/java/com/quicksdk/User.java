// Stand-in for QuickSDK's (channel sign-in and billing SDK) account calls, done by the channel.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;

public class User {
	private static final User instance = new User();

	public static User getInstance() {
		return instance;
	}

	public void login(Activity act) {
		Channel.get().login(act);
	}

	public void logout(Activity act) {
		Channel.get().logout(act);
	}

	public void setGameRoleInfo(Activity act, GameRoleInfo info, boolean isCreate) {
		Channel.get().setGameRoleInfo(info, isCreate);
	}
}
