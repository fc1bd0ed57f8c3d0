// Stand-in for the channel behind QuickSDK (sign-in and billing service): every channel call of
// Sdk, User and Payment comes here. It signs in a local account kept on the device, answers every
// payment unpaid unless a test's own call set it paid, and exits with or without its own dialog.
// Answers reach the game's notifiers on the main thread, as a channel's do.
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

class Channel {
	private static final String TAG = "QuickSDK";
	private static final Channel instance = new Channel();
	static boolean answerPaid = false;

	/** The channel the manifest names: `m4399` is the operate SDK's, any other the local one. */
	static Channel get() {
		return "m4399".equals(QuickSdkApplication.setting("plantform_name")) ? OperateChannel.instance : instance;
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	/** The local account; its session token is "" while signed out. */
	private static SharedPreferences account(Activity act) {
		return act.getSharedPreferences("quicksdk_account", Activity.MODE_PRIVATE);
	}

	private static QuickSDK sdk() {
		return QuickSDK.getInstance();
	}

	void init(Activity act, String productCode, String productKey) {
		final boolean ok = productCode != null && productCode.length() > 0 && productKey != null
				&& productKey.length() > 0;
		post(new Runnable() {
			public void run() {
				if (sdk().initNotifier == null) {
					return;
				}
				if (ok) {
					sdk().initNotifier.onSuccess();
				} else {
					sdk().initNotifier.onFailed("productCode or productKey is empty", "");
				}
			}
		});
	}

	/** Signs in the device's local account (made on the first sign-in) with a fresh token. */
	void login(Activity act) {
		SharedPreferences prefs = account(act);
		String uid = prefs.getString("uid", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
		String token = UUID.randomUUID().toString();
		prefs.edit().putString("uid", uid).putString("token", token).apply();
		final UserInfo signedIn = new UserInfo(uid, token, "玩家" + uid.substring(0, 4));
		post(new Runnable() {
			public void run() {
				if (sdk().loginNotifier != null) {
					sdk().loginNotifier.onSuccess(signedIn);
				}
			}
		});
	}

	void logout(Activity act) {
		final boolean wasSignedIn = signedIn(act);
		account(act).edit().putString("token", "").apply();
		post(new Runnable() {
			public void run() {
				if (sdk().logoutNotifier == null) {
					return;
				}
				if (wasSignedIn) {
					sdk().logoutNotifier.onSuccess();
				} else {
					sdk().logoutNotifier.onFailed("not logged in", "");
				}
			}
		});
	}

	boolean signedIn(Activity act) {
		return account(act).getString("token", "").length() > 0;
	}

	void setGameRoleInfo(GameRoleInfo info, boolean isCreate) {
		Log.i(TAG, (isCreate ? "role created " : "role updated ") + info);
	}

	/** The cashier: shows the order; paying answers unpaid unless answerPaid is set. */
	void pay(Activity act, final OrderInfo order, GameRoleInfo role) {
		final String cp = order.getCpOrderID();
		if (!signedIn(act)) {
			post(new Runnable() {
				public void run() {
					if (sdk().payNotifier != null) {
						sdk().payNotifier.onFailed(cp, "not logged in", "");
					}
				}
			});
			return;
		}
		Log.i(TAG, "pay " + order.getGoodsName() + " x" + order.getCount() + " amount "
				+ order.getAmount() + " order " + cp + " role " + role);
		new AlertDialog.Builder(act).setTitle("支付")
				.setMessage(order.getGoodsName() + " ×" + order.getCount() + "  " + order.getAmount() + " 元")
				.setPositiveButton("支付", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (sdk().payNotifier == null) {
							return;
						}
						if (answerPaid) {
							sdk().payNotifier.onSuccess("Q" + UUID.randomUUID().toString().substring(0, 8), cp,
									order.getExtrasParams());
						} else {
							sdk().payNotifier.onFailed(cp, "unpaid", "");
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (sdk().payNotifier != null) {
							sdk().payNotifier.onCancel(cp);
						}
					}
				}).setCancelable(false).show();
	}

	void exit(Activity act) {
		if (!sdk().isShowExitDialog()) {
			exited();
			return;
		}
		new AlertDialog.Builder(act).setTitle("退出游戏").setMessage("确定要退出游戏吗?")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exited();
					}
				}).setNegativeButton("继续游戏", null).show();
	}

	private void exited() {
		if (sdk().exitNotifier != null) {
			sdk().exitNotifier.onSuccess();
		}
	}

	int channelType() {
		try {
			return Integer.parseInt(QuickSdkApplication.setting("quicksdk_channel_type"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
