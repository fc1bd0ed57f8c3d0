// Stand-in for QuickSDK's (channel sign-in and billing SDK) logout callback.
package com.quicksdk.notifier;

public interface LogoutNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
