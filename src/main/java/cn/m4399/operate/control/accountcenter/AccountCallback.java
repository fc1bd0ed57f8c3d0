/*
 * Runs the SDK login flow and reports its result through the shared static loginListener. login
 * blocks re-entry with loginInProgress, fails early when the device IMEI equals
 * DeviceUtils.INVALID_IMEI, starts a config refresh, and then hands the login to AccountValidator
 * with a LoginResultHandler that reports back. onLoginResult caches a successful account, marks
 * the session, notifies the state observer and the listener, and then picks the follow-up dialogs.
 * openLoginPage checks the main login URL with a HEAD request and opens LoginActivity with that
 * URL, or with the backup URL if the check fails.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.stats.ConfigLoader;
import cn.m4399.operate.stats.EventLogger;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.core.UserStore;
import cn.m4399.operate.device.AccountInfo;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.operate.ui.widget.DialogGreeting;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.AsyncHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.DeviceUtils;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 登录入口
 */
public class AccountCallback {
	/**
	 * Refreshes remote configuration at the start of every login attempt that gets past the
	 * guards.
	 */
	private ConfigLoader configLoader;
	private AccountValidator userLoader;
	/**
	 * Re-entry guard for login. It is package-private so LoginResultHandler can clear it when
	 * validation finishes; the IMEI failure path also clears it.
	 */
	boolean loginInProgress;

	public AccountCallback(Context context) {
		this.configLoader = new ConfigLoader(context);
		userLoader = new AccountValidator();
	}

	/**
	 * Static and shared by every instance. login replaces it whenever it gets a non-null callback,
	 * and both onLoginResult and LoginResultHandler report through whichever listener was set
	 * last.
	 */
	static OperateCenter.OnLoginFinishedListener loginListener = new OperateCenter.OnLoginFinishedListener() {
		@Override
		public void onLoginFinished(boolean isSuccessed,
									int resultCode,
									User accountInfo) {
			System.out.print(111);
		}
	};

	/**
	 * 登录结果返回，成功时显示提示对话框
	 * 
	 * @param success
	 *            ：登录状态
	 */
	public static void onLoginResult(boolean success,
			final int resultCode,
			final AccountInfo accountInfo, final Context activity) {
		// On success the account is cached first and the session flag and observer are updated
		// before the listener fires. Any dialogs shown after that see the new state.
		if (success) {
			// 缓存参数：
			UserStore.getInstance().save(accountInfo.getCacheData());

			// Marks the session as logged in; PhoneBindManager treats a non-empty account state
			// plus this flag as its logged-in test.
			AccountCenterManager.setPendingLogout(true);
			SdkContext.getInstance().getStateObserver().onLogin();
			// Success is always reported with result code 16, and the listener receives
			// accountInfo.clone() rather than the cached object itself.
			loginListener.onLoginFinished(success,
					16, accountInfo.clone());
			// Follow-up dialogs appear only when SDK config is present; otherwise the login still
			// succeeds silently.
			if (!ActivityChecker.isSdkConfigMissing()) {
				int vipState = accountInfo.getPendingVipState();
				// A non-negative pending VIP state is shown once and then reset to -1, so the next
				// successful login takes the greeting branch instead. For example, a state of 0
				// shows the VIP dialog and then becomes -1.
				if (vipState >= 0) {
					AccountCenter.showVipStateDialog(activity, vipState,
							accountInfo.getPendingVipMessage());
					accountInfo.setPendingVipState(-1);
				} else {
					String welcomeMsg = accountInfo.getGreeting();
					showGreeting(welcomeMsg);
					// The activation prompt takes precedence over the VIP notice, which appears
					// only for an activated account whose VIP state is exactly 2.
					if (!accountInfo.isActivated()) {
						AccountCenter.showActivation(activity);
					} else if (accountInfo.getVipState() == 2) {
						AccountCenter.showVipNotice(activity);
					}
				}
			}
		} else {
			// Failure keeps the caller's result code and passes an empty User, not null.
			loginListener.onLoginFinished(false,
					resultCode, new User());
		}
	}

	public static void showGreeting(String message) {
		// An empty or null message shows nothing.
		if (!TextUtils.isEmpty(message)) {
			Activity activity = SdkContext.getInstance().getActivity();
			// Falls back to the application context when there is no current activity or it is
			// finishing, so the greeting can still be shown.
			DialogGreeting dialogText = activity == null || activity.isFinishing()
									? new DialogGreeting(SdkContext.getInstance().getAppContext())
									: new DialogGreeting(activity);
			dialogText.show(message);
		}
	}

	/**
	 * 触发登录流程
	 */
	public void login(final Context context,
					  final OperateCenter.OnLoginFinishedListener callback) {
		// A null callback keeps the previously registered listener rather than clearing it.
		if (callback != null) {
			loginListener = callback;
		}
		// A second call while a login is in progress returns without any callback.
		if (!loginInProgress) {
			loginInProgress = true;
		} else {
			return;
		}

		String imei = DeviceUtils.getImei(context);
		// An invalid IMEI is reported with code -2, and the guard is reset so a later attempt can
		// run.
		if (imei.equals(DeviceUtils.INVALID_IMEI)) {
			loginListener.onLoginFinished(false,
					-2, new User());
			loginInProgress = false;
			return;
		}

		// 更新配置
		configLoader.load(true,
				new ConfigLoader.ConfigCallback() {
					@Override
					public void onConfigLoaded(JSONObject configs) {
						// Only the operate_config sub-object is applied. Validation at the end of
						// login is started straight after the load call, not from these callbacks,
						// so it does not wait for the config result.
						SdkContext.getInstance().getConfigManager()
								.update(configs.optJSONObject("operate_config"));
					}

					@Override
					public void onConfigFailed() {
					}
				});

		// LoginResultHandler clears loginInProgress on both success and failure.
		userLoader.validate(context, false,
				new LoginResultHandler(this, context));
	}

	/**
	 * Shows a loading dialog and sends a HEAD request to url. Success opens LoginActivity with
	 * url, while failure logs a validate_main event with the status code and opens LoginActivity
	 * with backupUrl in both extras. onFinish dismisses the dialog in either case.
	 */
	final void openLoginPage(final Context context, final String url,
							 final String backupUrl) {
		Logger.debugFormat("loginUrl=%s\n, backup=%s", url, backupUrl);

		// 执行跳转页
		final FtnnProgressDialog dialog = FtnnProgressDialog.show(
				context, ResourceUtils.getString("m4399_ope_loading_page"));
		final AsyncHttpClient client = new AsyncHttpClient(true,
				80, 443);

		// A HEAD request checks reachability without downloading the page body.
		client.head(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				Logger.debug("oauth2Login: " + url);
				Intent intent = new Intent(context,
						LoginActivity.class);
				intent.putExtra("login_url", url);
				intent.putExtra("backup_url", backupUrl);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
								  Throwable throwable) {
				JSONObject param = new JSONObject();
				try {
					param.put("url", url);
					RequestParams resp = new RequestParams();
					// The event records the HTTP status and, when present, the backup URL under
					// errorResponse.
					resp.put("statusCode", i);
					if (backupUrl != null) {
						resp.put("errorResponse",
								backupUrl);
					}
					param.put("response", resp.toString());
					EventLogger.log(
							"login.web.validate_main",
							param);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Logger.debug("oauth2Login: " + url);
				Intent intent = new Intent(context,
						LoginActivity.class);
				// The backup URL serves as both the primary and the fallback page.
				intent.putExtra("login_url", backupUrl);
				intent.putExtra("backup_url", backupUrl);
				context.startActivity(intent);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}
}
