// Stand-in for QuickSDK's (channel sign-in and billing SDK) exit callback.
package com.quicksdk.notifier;

public interface ExitNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
