// Stand-in for the payment of the channel plug-in `m4399` (the manifest's plantform_name): it hands
// Payment.pay on to the operate SDK's recharge, and the recharge's end back to the game's pay
// notifier: paid only when the pay server said so, cancelled when the page was left, else failed.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.OrderInfo;
import com.quicksdk.notifier.PayNotifier;

import cn.m4399.operate.OperateCenter;

final class OperateRecharge {
	/** The end code of a recharge page left before its pay ended. */
	private static final int CANCELLED = 6001;

	private OperateRecharge() {
	}

	static boolean isChannel() {
		return "m4399".equals(QuickSdkApplication.setting("plantform_name"));
	}

	static void pay(Activity act, final OrderInfo order) {
		OperateCenter.getInstance().recharge(act, order.getAmount(), order.getCpOrderID(), order.getGoodsName(),
				new OperateCenter.OnRechargeFinishedListener() {
					public void onRechargeFinished(boolean success, int code, String message) {
						PayNotifier notifier = QuickSDK.getInstance().payNotifier;
						if (notifier == null) {
							return;
						}
						if (success) {
							notifier.onSuccess(order.getCpOrderID(), order.getCpOrderID(), order.getExtrasParams());
						} else if (code == CANCELLED) {
							notifier.onCancel(order.getCpOrderID());
						} else {
							notifier.onFailed(order.getCpOrderID(), message, String.valueOf(code));
						}
					}
				});
	}
}
