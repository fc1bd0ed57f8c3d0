// Stand-in for Umeng's (share and sign-in service) settings.
package com.umeng.socialize;

public class UMShareConfig {
	boolean needAuthOnGetUserInfo;

	public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
		needAuthOnGetUserInfo = need;
		return this;
	}
}
