// Stand-in for QuickSDK's (channel sign-in and billing SDK) payment callback.
package com.quicksdk.notifier;

public interface PayNotifier {
	void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

	void onFailed(String cpOrderID, String message, String trace);

	void onCancel(String cpOrderID);
}
