/*
 * Builds the user center's account settings list from the AccountInfo that SdkContext holds, and
 * routes taps on its rows to account actions. The phone-binding and password-change rows first ask
 * AccountHelper.requestLink for a preferred URL and a fallback URL. They then open those URLs
 * through openAccountWebPage, which calls a PageResultCallback once a loaded URL reports
 * "result=success". The ID row fetches text through NameAuthRequester and opens a
 * NameAuthenticationDialog, and that row is redrawn after the dialog succeeds or when
 * UserCenterActivity calls onResult. Logout and a finished password change both end the activity
 * and call AccountLogout.logout, and a radio group saves a test or production setting through
 * DeviceUtils.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.List;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.nameauth.NameAuthRequester;
import cn.m4399.operate.nameauth.NameAuthResult;
import cn.m4399.operate.device.AccountInfo;
import cn.m4399.operate.control.accountcenter.AccountJsHandler;
import cn.m4399.operate.control.accountcenter.AccountJsListener;
import cn.m4399.operate.control.accountcenter.AccountHelper;
import cn.m4399.operate.control.accountcenter.AccountLogout;
import cn.m4399.operate.control.accountcenter.AccountValidator;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.EventStats;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.operate.ui.widget.DialogCommon;
import cn.m4399.operate.ui.widget.NameAuthenticationDialog;
import cn.m4399.operate.ui.widget.UserCenterItemView;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.DeviceUtils;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Becomes the host activity's ResultListener only after onCreateView gets past its expiry check,
 * so onResult is never sent to a fragment whose views were not set up.
 */
public class PersonalSettingFragment extends Fragment implements View.OnClickListener, UserCenterActivity.ResultListener {
	private UserCenterItemView perfectInfoItem;
	private UserCenterItemView bindPhoneItem;
	private UserCenterItemView bindIdItem;
	private UserCenterItemView changePwdItem;
	private UserCenterItemView logoutItem;
	private RadioGroup environGroup;
	private RadioButton productRadio;
	private RadioButton testRadio;
	/**
	 * Set in initData, and read by refreshBindPhone and refreshNameAuth instead of asking
	 * SdkContext again, so both refreshes need initData to have run first.
	 */
	private AccountInfo accountInfo;
	/**
	 * Written only by refreshBindPhone: true when the phone text is non-empty. onClick reads it to
	 * choose between a toast and a request for the bind link.
	 */
	private boolean phoneBound;
	/**
	 * Holds the last dialog shown, so a later fetch result does not open a second dialog while
	 * this one is still on screen.
	 */
	private NameAuthenticationDialog nameAuthDialog;
	private CommonNavView navView;
	/**
	 * Called by openAccountWebPage when a finished page's URL contains "result=success" after its
	 * first character.
	 */
	private interface PageResultCallback {
		public void onPageResult(CustomWebFragment page, WebView view, String url);
	}

	/**
	 * All five rows share this fragment's onClick, which tells them apart by view id.
	 */
	private void initListeners() {
		perfectInfoItem.setOnClickListener(this);
		bindPhoneItem.setOnClickListener(this);
		bindIdItem.setOnClickListener(this);
		changePwdItem.setOnClickListener(this);
		logoutItem.setOnClickListener(this);
	}

	/**
	 * The buttons are cancel, then confirm. Either one dismisses the dialog, but only confirm goes
	 * on to doLogout.
	 */
	private void showLogoutDialog() {
		final DialogCommon dialog = new DialogCommon(getActivity());
		DialogCommon.DialogConfig cfg = new DialogCommon.DialogConfig();
		cfg.title = ResourceUtils.getString("m4399_ope_warnning");
		cfg.message = ResourceUtils.getString("m4399_ope_usercenter_logout_warnning_msg");
		cfg.buttons = new String[] { ResourceUtils.getString("m4399_ope_cancel"), ResourceUtils.getString("m4399_ope_confirm")};
		
		dialog.configure(cfg, new DialogCommon.ConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
				doLogout();
			}
		}, new DialogCommon.CancelListener() {
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The host activity is finished before logout is called, and logout gets the same flag values
	 * as the confirm path in changePassword.
	 */
	private void doLogout() {
		getActivity().finish();
		AccountLogout.logout(true, false);
	}

	/**
	 * Sets titles on the item views, so it must run after onCreateView has found them.
	 */
	private void initData() {
		accountInfo = SdkContext.getInstance().getAccountInfo();

		perfectInfoItem.setTitle(ResourceUtils.getString("m4399_ope_perfect_info_title"));
		bindPhoneItem.setTitle(ResourceUtils.getString("m4399_ope_usercenter_action_bind_phone"));
		bindIdItem.setTitle(ResourceUtils.getString("m4399_ope_setting_id_bind"));
		changePwdItem.setTitle(ResourceUtils.getString("m4399_ope_usercenter_action_change_pwd"));
		logoutItem.setTitle(ResourceUtils.getString("m4399_ope_usercenter_action_logout"));

		// 完善信息
		if (accountInfo.getPerfectInfoFlag() != 0) {
			// Any nonzero flag shows the row. With 0, nothing is changed and the row keeps the
			// visibility the layout gives it.
			perfectInfoItem.setVisibility(View.VISIBLE);
		}

		// Both refreshes read accountInfo, which was assigned just above.
		refreshBindPhone();
		refreshNameAuth();
	}

	/**
	 * 绑定电话
	 */
	public void refreshBindPhone() {
		// A null or empty phone counts as unbound and shows the "no bind" text in one colour.
		// Otherwise the number itself is shown in another colour. The method is public and runs
		// again after a successful bind validation.
		if (TextUtils.isEmpty(accountInfo.getPhone())) {
			phoneBound = false;
			bindPhoneItem.setContent(ResourceUtils.getString("m4399_ope_usercenter_no_bind"), SdkContext
					.getInstance().getAppContext().getResources()
					.getColor(ResourceUtils.getColorId("m4399_ope_ball_tv_in")));
		} else {
			phoneBound = true;
			bindPhoneItem.setContent(accountInfo.getPhone(), SdkContext.getInstance().getAppContext()
					.getResources().getColor(ResourceUtils.getColorId("m4399_ope_right_content_color")));
		}
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by resource name on each click and compared in turn. A view matching
		// none of them does nothing.
		if (v.getId() == ResourceUtils.getId("personal_info")) {
			// The row's action runs only when finishIfExpired returns false.
			if (!ActivityChecker.finishIfExpired(getActivity())) {
				EventStats.reportEvent(26);
				AccountHelper.replaceFragment(getActivity(), new PerfectInfoFragment());
			}
		} else if (v.getId() == ResourceUtils.getId("personal_bind_phone")) {
			if (!ActivityChecker.finishIfExpired(getActivity())) {
				EventStats.reportEvent(22);
				// An already bound phone only gets a toast, and no link is requested.
				if (phoneBound) {
					DialogUtils.showToast(getActivity(), ResourceUtils.getString("m4399_ope_usercenter_action_bind_phone_exist"));
				}
				else{
					AccountHelper.LinkCallback linkCallback = new AccountHelper.LinkCallback() { 
						@Override
						public void onLinkResolved(String url, String fallbackUrl) { 
							bindPhone(url, fallbackUrl); 
						} 
					};
					// The result arrives through linkCallback, which passes both URLs to
					// bindPhone.
					AccountHelper.requestLink(getActivity(),  ApiUrls.ACCOUNT_URL, ApiUrls.BIND_PHONE_URL, linkCallback);
				}
			}
		} else if (v.getId() == ResourceUtils.getId("personal_bind_id")) {
			if (!ActivityChecker.finishIfExpired(getActivity())) {
				EventStats.reportEvent(25);
				// A second guard, so the name-auth request is never started for an activity that
				// is gone or finishing.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				
				NameAuthRequester.fetchNameAuthText(null,
						new NameAuthRequester.NameAuthCallback() {

							// A dialog is created only when none exists or the last one is closed.
							// Repeated taps while a dialog is open therefore show nothing new.
							@Override
							public void onNameAuthResult(NameAuthResult result) {
								/** 显示实名验证界面 */
								if (nameAuthDialog == null || !nameAuthDialog.isShowing()) {
									OperateCenter.NameAuthSuccessListener listener = new OperateCenter.NameAuthSuccessListener() {

										@Override
										public void onCancel() {
											//nothing to do.
										}

										@Override
										public void onAuthSuccess(int hasReward) {
											refreshNameAuth();
											// The toast uses the application context rather than
											// the activity, which may have closed by the time auth
											// succeeds.
											DialogUtils.showToast(SdkContext.getInstance().getAppContext(), ResourceUtils.getString("m4399_ope_bind_id_success"));
										} 
									};
									nameAuthDialog = new NameAuthenticationDialog(getActivity(), false, listener, result);
									nameAuthDialog.show();
								} 
							}
							
						});
			}
		} else if (v.getId() == ResourceUtils.getId("personal_pwd")) {
			if (!ActivityChecker.finishIfExpired(getActivity())) {
				EventStats.reportEvent(23);
				AccountHelper.LinkCallback linkCallback = new AccountHelper.LinkCallback() {
					@Override
					public void onLinkResolved(String url, String fallbackUrl) {
						changePassword(url, fallbackUrl);
					}
				};
				AccountHelper.requestLink(getActivity(), ApiUrls.ACCOUNT_URL, ApiUrls.CHANGE_PWD_URL, linkCallback);
			}
		} else if (v.getId() == ResourceUtils.getId("personal_logout")) {
			// Unlike the other rows, logout skips the finishIfExpired guard and goes straight to
			// the confirm dialog.
			EventStats.reportEvent(24);
			showLogoutDialog();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Do not continue when this user is died.
		if (ActivityChecker.finishIfExpired(getActivity())) {
			// Returns the base Fragment view, which is null by default, so no field is assigned
			// and no listener is registered on this path.
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		// Inflated with attachToRoot false, because the FragmentManager attaches the returned view
		// itself.
		final View ll_parent = inflater.inflate(ResourceUtils.getLayoutById("m4399_ope_personal_setting"), container, false);
		perfectInfoItem = (UserCenterItemView) ll_parent.findViewById(ResourceUtils.getId("personal_info"));
		bindPhoneItem = (UserCenterItemView) ll_parent.findViewById(ResourceUtils.getId("personal_bind_phone"));
		bindIdItem = (UserCenterItemView) ll_parent.findViewById(ResourceUtils.getId("personal_bind_id"));
		changePwdItem = (UserCenterItemView) ll_parent.findViewById(ResourceUtils.getId("personal_pwd"));
		logoutItem = (UserCenterItemView) ll_parent.findViewById(ResourceUtils.getId("personal_logout"));
		navView = (CommonNavView) ll_parent.findViewById(ResourceUtils.getId("personal_nav"));
		
		navView.setLeftText(ResourceUtils.getString("m4399_ope_usercenter_nav_title"));
		navView.setRightButton(ResourceUtils.getString("m4399_ope_usercenter_back_to_game"));
		navView.setINavListener(new CommonNavView.INavListener() {
			@Override 
			public void onLeftClick() { 
				// The left nav button pops the top entry of the activity's back stack.
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager(); 
				@SuppressWarnings("unused") 
				List<Fragment> fragmentList = fragmentManager.getFragments(); 
				fragmentManager.popBackStack(); 
			} 
			@Override 
			public void onRightClick() { 
				if (getActivity() != null) { 
					// The right nav button closes the whole user center activity, and the null
					// check covers a click arriving after detach.
					getActivity().finish(); 
				} 
			} 
		});
		
		((UserCenterActivity) getActivity()).setResultListener(this);

		// By this point the host has been cast to UserCenterActivity, so any other host throws a
		// ClassCastException. initData uses the item views found above, and initEnvironSwitch
		// looks up its own views in ll_parent.
		initData();
		initListeners();
		initEnvironSwitch(ll_parent);

		return ll_parent;
	}

	/**
	 * 实名认证
	 */
	public void refreshNameAuth() {
		// Two flags give four cases. Editable and authed shows m4399_ope_setting_click_upd,
		// editable only shows m4399_ope_setting_click_perfect, authed only shows
		// m4399_ope_setting_has_checked, and neither shows an empty string.
		if (accountInfo.getIdcardEditable()) {
			if (accountInfo.isNameAuthed()) {
				bindIdItem.setContent(ResourceUtils.getString("m4399_ope_setting_click_upd"));
			} else {
				bindIdItem.setContent(ResourceUtils.getString("m4399_ope_setting_click_perfect"));
			}// if else
		} else {
			if (accountInfo.isNameAuthed()) {
				bindIdItem.setContent(ResourceUtils.getString("m4399_ope_setting_has_checked"));
			} else {
				bindIdItem.setContent("");
			}
		}// if else
		// The arrow uses INVISIBLE, not GONE, so it keeps its space. The row's enabled state
		// follows the same editable flag.
		bindIdItem.setArrowVisible(accountInfo.getIdcardEditable() ? View.VISIBLE : View.INVISIBLE);
		bindIdItem.setEnabled(accountInfo.getIdcardEditable());
	}

	@Override
	public void onResult() {
		// Acts only when SdkContext's current AccountInfo says the user is authed, and otherwise
		// does nothing. The text and arrow still come from the accountInfo field, while the
		// enabled state comes from SdkContext.
		if (SdkContext.getInstance().getAccountInfo().isNameAuthed()) {
			bindIdItem.setContent(accountInfo.getIdcardEditable() ? ResourceUtils.getString("m4399_ope_setting_click_upd")
					: ResourceUtils.getString("m4399_ope_setting_has_checked"));
			bindIdItem.setArrowVisible(accountInfo.getIdcardEditable() ? View.VISIBLE : View.INVISIBLE);
			bindIdItem.setEnabled(SdkContext.getInstance().getAccountInfo().getIdcardEditable());

			// Silent revalidation: success only logs (after checking the activity is still alive),
			// and failure is ignored. Nothing on screen changes from its result.
			AccountValidator validator = new AccountValidator();
			validator.validateSilently(getActivity(), true, new AccountValidator.ValidateListener() {
				@Override
				public void onValidated(User user) {
					if (getActivity() == null || getActivity().isFinishing()) {
						Logger.log("PersonalSettingFragment is finished!");
						return;
					}
					Logger.log("reValidateUser finished");
				}
				
				@Override
				public void onValidateFailed(int stateCode, String stateMsg, String errorMsg) {
					// nothing to do.
				}
			});
		}
	}

	/**
	 * On a success page it finishes the user center first, then asks the user to confirm a forced
	 * logout.
	 */
	public void changePassword(String url, String fallbackUrl) {
		openAccountWebPage(url, fallbackUrl, ResourceUtils.getString("m4399_ope_usercenter_action_change_pwd"), new PageResultCallback() {
			@Override
			public void onPageResult(CustomWebFragment page, WebView view, String url) {
				if (getActivity() != null) {
					getActivity().finish();
				}

				// Built on the game activity, because the user center activity was finished just
				// above.
				final DialogCommon dialog = new DialogCommon(SdkContext.getInstance().getGameActivity());
				DialogCommon.DialogConfig cfg = new DialogCommon.DialogConfig();
				cfg.title = ResourceUtils.getString("m4399_ope_warnning");
				cfg.message = ResourceUtils.getString("m4399_ope_usercenter_change_pwd_warnning_msg");
				cfg.buttons = new String[] { ResourceUtils.getString("m4399_ope_confirm") };
				dialog.configure(cfg, new DialogCommon.ConfirmListener() {
					@Override
					public void onConfirm() {
						dialog.dismiss();
						AccountLogout.logout(true, false);
					}
				}, null);
				// Neither the back key nor an outside touch closes it, so confirm, which logs out,
				// is the only way out.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}
	
	/**
	 * Each radio's starting state mirrors ApiUrls.TEST_ENVIRONMENT: true checks test_radio, and
	 * false checks product_radio.
	 */
	private void initEnvironSwitch(View contentView){
		environGroup = (RadioGroup) contentView.findViewById(ResourceUtils.getId("environ_switch"));
		productRadio = (RadioButton) contentView.findViewById(ResourceUtils.getId("product_radio"));
		testRadio = (RadioButton) contentView.findViewById(ResourceUtils.getId("test_radio"));
		
		if (ApiUrls.TEST_ENVIRONMENT) {
			testRadio.setChecked(true);
			productRadio.setChecked(false);
		}else {
			testRadio.setChecked(false);
			productRadio.setChecked(true);
		}
		
		// Attached after the initial checks, so setting those checks does not save a value or show
		// a toast.
		environGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == ResourceUtils.getId("product_radio")) {
					DeviceUtils.setTestEnvironment(getActivity(), false);
				}else if (checkedId == ResourceUtils.getId("test_radio")) {
					DeviceUtils.setTestEnvironment(getActivity(), true);
				}
				// Shown for either choice. The message says the switch only takes effect after the
				// game restarts.
				DialogUtils.showToast(getActivity(), "重启游戏才生效~");
			}
		});
	}
	
	/**
	 * A success page triggers a silent account validation. Its success shows a toast and redraws
	 * the phone row, and its failure shows the not-logged-in text.
	 */
	public void bindPhone(String url, String fallbackUrl) {
		openAccountWebPage(url, fallbackUrl, ResourceUtils.getString("m4399_ope_usercenter_action_bind_phone"), new PageResultCallback() {
			@Override
			public void onPageResult(CustomWebFragment page, WebView view, String url) {
				// Skips validation when the fragment is no longer attached.
				if (getActivity() != null) validateAccount();
			}

			private void validateAccount() {
				AccountValidator validator = new AccountValidator();
				validator.validateSilently(getActivity(), true, new AccountValidator.ValidateListener() {
					@Override
					public void onValidated(User user) {
						Toast.makeText(SdkContext.getInstance().getAppContext(),
								ResourceUtils.getString("m4399_ope_usercenter_action_bind_phone_success"),
								Toast.LENGTH_LONG).show();
						// Redraws from the accountInfo field, so the row shows the new phone only
						// if that object now carries it.
						refreshBindPhone();
					};
					
					@Override
					public void onValidateFailed(int stateCode, String stateMsg, String errorMsg) {
						if (getActivity() != null){
							// A failure toast appears only while an activity is present, and
							// nothing else is done.
							Toast.makeText(getActivity(), ResourceUtils.getString("m4399_ope_error_unlogin"), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	};

	/**
	 * Returns at once when CustomWebFragment reports a page already loaded, so a second tap does
	 * not stack another web page.
	 */
	private void openAccountWebPage(String preferredUrl, String fallbackUrl, String title,
			final PageResultCallback callback) {
		if (CustomWebFragment.isPageLoaded()) {
			return;
		}
		
		// Final copies, so the listener below can compare against the URLs it was given.
		final String realUrl = preferredUrl;
		final String fallbackedUrl = fallbackUrl;
		CustomWebFragment webPage = new CustomWebFragment();
		webPage.setLeftTitle(title);
		webPage.setPendingUrl(realUrl);
		// The web page replaces the fragment in the "framelayout" container.
		webPage.setContainerId(ResourceUtils.getId("framelayout"));
		AccountHelper.replaceFragment(getActivity(), webPage);
		
		// On an error or an exception, the JS handler pops a fragment and shows the message as a
		// long toast.
		AccountJsHandler timeoutChecker = new AccountJsHandler();
		timeoutChecker.setListener(new AccountJsListener() {
			@Override
			public void onResponseError(String msg) {  
				AccountHelper.popFragment(getActivity());
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onException(String exception) {
				AccountHelper.popFragment(getActivity());
				Toast.makeText(getActivity(), exception, Toast.LENGTH_LONG).show();
			}
		});
		// This name must match the window.TimeoutCheck object that the script in onPageFinished
		// calls.
		webPage.addJsInterface(timeoutChecker, "TimeoutCheck");

		webPage.setListener(new CustomWebListener() {
			@Override
			public void onPageStart(CustomWebFragment page) {
				super.onPageStart(page);
				// Pops a fragment through AccountHelper as soon as a page starts loading.
				AccountHelper.popFragment(getActivity());
			}
			
			@Override
			public void onPageFinished(CustomWebFragment page, WebView view,
					String url) {
				// Hands the page's body HTML to the TimeoutCheck object registered above.
				view.loadUrl("javascript:window.TimeoutCheck.checkResponse(document.body.innerHTML);");
				super.onPageFinished(page, view, url);

				if (url.indexOf("result=success") > 0 && callback != null) {
					callback.onPageResult(page, view, url);
				}
			}
			
			@Override
			public void onReceivedError(CustomWebFragment page, WebView view,
					int errorCode, String description, String failingUrl) {
				super.onReceivedError(page, view, errorCode, description,
						failingUrl);
				// Retry with the fallback address when the preferred one fails
				if (failingUrl.equals(realUrl) && !TextUtils.isEmpty(fallbackedUrl)
						&& !fallbackedUrl.equals(realUrl)) {
					// Only a failure of the preferred URL retries, and only when the fallback is
					// non-empty and different. If the fallback then fails too, failingUrl no
					// longer equals realUrl, so there is no further retry.
					view.loadUrl(fallbackedUrl);
				}
			}
		});
	}
}
