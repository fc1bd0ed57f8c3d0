// Stand-in for QuickSDK's (channel sign-in and billing SDK) signed-in user.
package com.quicksdk.entity;

public class UserInfo {
	private final String uid;
	private final String token;
	private final String userName;

	public UserInfo(String uid, String token, String userName) {
		this.uid = uid;
		this.token = token;
		this.userName = userName;
	}

	public String getUID() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}
}
