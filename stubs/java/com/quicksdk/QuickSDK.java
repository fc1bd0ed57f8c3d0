// Stand-in for QuickSDK's (channel sign-in and billing SDK) settings: the game's notifiers and the
// channel's exit-dialog setting.
package com.quicksdk;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

public class QuickSDK {
	private static final QuickSDK instance = new QuickSDK();

	boolean landScape;
	InitNotifier initNotifier;
	LoginNotifier loginNotifier;
	LogoutNotifier logoutNotifier;
	SwitchAccountNotifier switchAccountNotifier;
	PayNotifier payNotifier;
	ExitNotifier exitNotifier;

	public static QuickSDK getInstance() {
		return instance;
	}

	public QuickSDK setIsLandScape(boolean landScape) {
		this.landScape = landScape;
		return this;
	}

	public QuickSDK setInitNotifier(InitNotifier notifier) {
		initNotifier = notifier;
		return this;
	}

	public QuickSDK setLoginNotifier(LoginNotifier notifier) {
		loginNotifier = notifier;
		return this;
	}

	public QuickSDK setLogoutNotifier(LogoutNotifier notifier) {
		logoutNotifier = notifier;
		return this;
	}

	public QuickSDK setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
		switchAccountNotifier = notifier;
		return this;
	}

	public QuickSDK setPayNotifier(PayNotifier notifier) {
		payNotifier = notifier;
		return this;
	}

	public QuickSDK setExitNotifier(ExitNotifier notifier) {
		exitNotifier = notifier;
		return this;
	}

	/** Whether the channel shows its own exit dialog: meta-data quicksdk_exit_dialog. */
	public boolean isShowExitDialog() {
		return Boolean.parseBoolean(QuickSdkApplication.setting("quicksdk_exit_dialog"));
	}
}
