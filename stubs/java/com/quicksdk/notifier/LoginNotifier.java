// Stand-in for QuickSDK's (channel sign-in and billing SDK) login callback.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
	void onSuccess(UserInfo userInfo);

	void onFailed(String message, String trace);

	void onCancel();
}
