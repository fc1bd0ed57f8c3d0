// Stand-in for QuickSDK's (channel sign-in and billing SDK) account switch callback.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
	void onSuccess(UserInfo userInfo);

	void onFailed(String message, String trace);

	void onCancel();
}
