// Stand-in for the channel plug-in `m4399` (the manifest's plantform_name): it hands init, login,
// logout and exit on to the operate SDK's OperateCenter, and OperateCenter's answers back to the
// game's notifiers (the UserInfo from the operate account's uid, state and nick); an account that
// the operate SDK switched to reaches the switch notifier. Payment goes to the operate SDK's
// recharge, whose end reaches the pay notifier: paid only when the pay server said so, cancelled
// when the recharge page was left, else failed.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

class OperateChannel extends Channel {
	static final OperateChannel instance = new OperateChannel();
	/** The end code of a recharge page left before its pay ended. */
	private static final int CANCELLED = 6001;

	private static QuickSDK sdk() {
		return QuickSDK.getInstance();
	}

	private static UserInfo userInfo(User user) {
		return new UserInfo(user.getUid(), user.getState(), user.getNick());
	}

	@Override
	void init(Activity act, String productCode, String productKey) {
		OperateCenter center = OperateCenter.getInstance();
		center.setConfig(new OperateCenterConfig.Builder(act).build());
		center.init(act, new OperateCenter.OnInitGloabListener() {
			public void onInitFinished(boolean isLogin, User user) {
				if (sdk().initNotifier != null) {
					sdk().initNotifier.onSuccess();
				}
			}

			public void onUserAccountLogout(boolean fromUserCenter) {
				if (sdk().logoutNotifier != null) {
					sdk().logoutNotifier.onSuccess();
				}
			}

			public void onSwitchUserAccountFinished(boolean fromUserCenter, User user) {
				if (sdk().switchAccountNotifier != null) {
					sdk().switchAccountNotifier.onSuccess(userInfo(user));
				}
			}
		});
	}

	@Override
	void login(Activity act) {
		OperateCenter.getInstance().login(act, new OperateCenter.OnLoginFinishedListener() {
			public void onLoginFinished(boolean success, int resultCode, User user) {
				if (sdk().loginNotifier == null) {
					return;
				}
				if (success) {
					sdk().loginNotifier.onSuccess(userInfo(user));
				} else {
					sdk().loginNotifier.onFailed("login failed: " + resultCode, "");
				}
			}
		});
	}

	@Override
	void logout(Activity act) {
		OperateCenter.getInstance().logout();
	}

	@Override
	boolean signedIn(Activity act) {
		return OperateCenter.getInstance().isLogin();
	}

	@Override
	void exit(Activity act) {
		OperateCenter.getInstance().quitGame(act, new OperateCenter.OnQuitGameListener() {
			public void onQuitGame(boolean shouldQuit) {
				if (shouldQuit && sdk().exitNotifier != null) {
					sdk().exitNotifier.onSuccess();
				}
			}
		});
	}

	@Override
	void pay(Activity act, final OrderInfo order, GameRoleInfo role) {
		final String cp = order.getCpOrderID();
		OperateCenter.getInstance().recharge(act, order.getAmount(), cp, order.getGoodsName(),
				new OperateCenter.OnRechargeFinishedListener() {
					public void onRechargeFinished(boolean success, int code, String message) {
						if (sdk().payNotifier == null) {
							return;
						}
						if (success) {
							sdk().payNotifier.onSuccess(cp, cp, order.getExtrasParams());
						} else if (code == CANCELLED) {
							sdk().payNotifier.onCancel(cp);
						} else {
							sdk().payNotifier.onFailed(cp, message, String.valueOf(code));
						}
					}
				});
	}
}
