/*
 * Fills a VIP contact page from the current AccountInfo: QQ name, QQ number, an info line and a
 * highlighted prompt to complete the profile. Taps open QQ, open the profile-completion screen,
 * close the page, or call QqServiceHelper.closeAlert and close the page if it succeeds. Destroying
 * the fragment marks the VIP page as dismissed in SdkContext and triggers the stats reporter.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.device.AccountInfo;
import cn.m4399.operate.control.accountcenter.AccountCenter;
import cn.m4399.operate.control.accountcenter.QqServiceHelper;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class VipFragment extends Fragment {
	private LinearLayout contactClientLayout;
	private LinearLayout perfectInfoLayout;
	private TextView cancelText;
	private TextView infoContentText;
	private TextView qqNameText;
	private TextView qqText;
	private TextView perfectPromptText;
	private Button noPromptButton;
	/**
	 * A single helper serves both opening QQ and turning the prompt off.
	 */
	private QqServiceHelper qqServiceHelper;

	/**
	 * Each format string takes one argument. The QQ name fills both the name line and the info
	 * line.
	 */
	private void bindData() {
		AccountInfo account = SdkContext.getInstance().getAccountInfo();
		qqNameText.setText(String.format(ResourceUtils.getString("m4399_ope_vip_qq_name"), account.getVipQqName()));
		qqText.setText(String.format(ResourceUtils.getString("m4399_ope_vip_qq"), account.getVipQq()));
		infoContentText.setText(String.format(ResourceUtils.getString("m4399_ope_vip_info_content"),
				account.getVipQqName()));

		// The first and last parts are wrapped in #ff9515 font tags, and the middle part stays
		// uncoloured. The resource strings are joined without escaping, so any markup in them is
		// parsed by Html.fromHtml.
		Spanned text = Html.fromHtml("<font color='#ff9515'>"
				+ ResourceUtils.getString("m4399_ope_vip_go_perfect_content_html")
				+ "</font>"
				+ ResourceUtils.getString("m4399_ope_vip_go_perfect_info_content")
				+ "<font color='#ff9515'>"
				+ ResourceUtils.getString("m4399_ope_vip_go_perfect_content_html_end")
				+ "</font>");
		perfectPromptText.setText(text);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View parentView = inflater.inflate(ResourceUtils.getLayoutById("m4399_ope_vip_fragment"), container, false);
		contactClientLayout = (LinearLayout) parentView.findViewById(ResourceUtils.getId("vip_contact_client"));
		perfectInfoLayout = (LinearLayout) parentView.findViewById(ResourceUtils.getId("vip_perfect_info"));
		cancelText = (TextView) parentView.findViewById(ResourceUtils.getId("vip_cancel"));
		infoContentText = (TextView) parentView.findViewById(ResourceUtils.getId("vip_info_content"));
		qqNameText = (TextView) parentView.findViewById(ResourceUtils.getId("vip_qq_name"));
		qqText = (TextView) parentView.findViewById(ResourceUtils.getId("vip_qq"));
		perfectPromptText = (TextView) parentView.findViewById(ResourceUtils.getId("vip_pefect_prompt"));
		noPromptButton = (Button) parentView.findViewById(ResourceUtils.getId("vip_no_prompt"));
		
		// Created before initListeners, whose click handlers use it.
		qqServiceHelper = new QqServiceHelper();
		bindData();
		initListeners();
		return parentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs however the page is destroyed, including after cancel or a successful closeAlert,
		// so the dismissed flag does not depend on which button closed it.
		SdkContext.getInstance().setVipDismissed(true);
		SdkContext.getInstance().getStatsReporter().report();
	}

	private void initListeners() {
		contactClientLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qqServiceHelper.openQq(getActivity());
			}
		});

		perfectInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountCenter.openPerfectInfo(getActivity());
			}
		});

		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the activity. onDestroy then records the dismissal.
				getActivity().finish();
			}
		});

		noPromptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disablePrompt();
			}
		});
	}

	/**
	 * Success closes the page only if it is still attached. Failure leaves it open and shows
	 * infoMessage as a toast.
	 */
	private void disablePrompt() {
		qqServiceHelper.closeAlert(new QqServiceHelper.CloseAlertCallback() {
			@Override
			public void onComplete(boolean success, String infoMessage) {
				if (success) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				} else {
					DialogUtils.showToast(getActivity(), infoMessage);
				}
			}
		});
	}
}
