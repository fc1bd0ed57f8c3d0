// Stand-in for QuickSDK's (channel sign-in and billing SDK) payment call, done by the channel. It
// answers unpaid; only a test's own call of answerPaid makes it answer paid.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
	private static final Payment instance = new Payment();

	public static Payment getInstance() {
		return instance;
	}

	public void pay(Activity act, OrderInfo order, GameRoleInfo role) {
		Channel.get().pay(act, order, role);
	}

	/** For tests only. */
	public static void answerPaid(boolean paid) {
		Channel.answerPaid = paid;
	}
}
