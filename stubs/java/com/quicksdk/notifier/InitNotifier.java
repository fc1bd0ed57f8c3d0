// Stand-in for QuickSDK's (channel sign-in and billing SDK) init callback.
package com.quicksdk.notifier;

public interface InitNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
