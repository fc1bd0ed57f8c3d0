// Stand-in for QuickSDK's (channel sign-in and billing SDK) payment call, done by the channel. It
// answers unpaid; only a test's own call of answerPaid makes it answer paid. Channel m4399's pay
// goes to the operate SDK's recharge (OperateRecharge).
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
		if (OperateRecharge.isChannel()) {
			OperateRecharge.pay(act, order);
			return;
		}
		Channel.get().pay(act, order, role);
	}

	/** For tests only. */
	public static void answerPaid(boolean paid) {
		Channel.answerPaid = paid;
	}
}
