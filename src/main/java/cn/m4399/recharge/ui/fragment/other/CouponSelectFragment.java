/*
 * Shows the user's coupons so one can be chosen for a recharge, and reports the choice back to the
 * calling activity. onCreateView first runs isPageInvalid. Only on a valid page does it inflate
 * the layout, read the current selection from the CouponModel singleton's helper, and then set up
 * views, the adapter and the click handlers, in that order. A choice is written to that same
 * helper, and result code 1002 is set before the activity finishes. The result Intent carries no
 * extras, so the choice lives only in the shared helper.
 */
package cn.m4399.recharge.ui.fragment.other;

import app.core.result.OperateResult;
import app.core.result.ResultCallback;
import app.core.sdk.InitInfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.device.AccountInfo;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.fragment.CouponBaseFragment;
import cn.m4399.operate.ui.widget.CouponAdapter;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.model.Coupon;
import cn.m4399.recharge.model.CouponHelper;
import cn.m4399.recharge.model.CouponModel;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class CouponSelectFragment extends CouponBaseFragment {
	/**
	 * This default is replaced in onCreateView before initViews reads it. It stays only when the
	 * page is invalid, and then no views are set up.
	 */
	private String chosenCouponId = "-3";
	private TextView couponNumberView;
	private ImageView noUseImage;
	private CouponAdapter couponAdapter;

	protected void bindItemClick() {
		couponListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int postion, long id) {
						// The click position indexes the inherited coupons list directly, so the
						// adapter must show that same list in the same order, which refreshList
						// keeps in step.
						Coupon couponInfo = coupons.get(postion);
						CouponModel.getInstance().getCouponHelper()
								.setSelectedCouponId(couponInfo.getId());
						Intent intent = new Intent();
						// The Intent is empty; the selected id has already been stored in the
						// helper above.
						getActivity().setResult(1002, intent);
						getActivity().finish();
					}
				});
	}

	// Returns true when the page cannot be shown and the default view is used
	protected boolean isPageInvalid() {
		// This starts as true, so when finishIfExpired reports an expired activity the method also
		// returns true, without showing a message.
		boolean invalid = true;
		AccountInfo sdkUserInfo = SdkContext.getInstance().getUser();
		InitInfo sdkInitInfo = InitInfo.getInstance();
		if (!ActivityChecker.finishIfExpired(getActivity())) {
			if (sdkUserInfo != null && SdkContext.getInstance().getUser() != null && sdkInitInfo != null && sdkInitInfo.isReady()) {
				invalid = false;
			} else {
				// The user is missing or init is not ready, so a message is shown, the activity is
				// closed, and invalid stays true.
				DialogUtils.showMessage(getActivity(), "页面已过期");
				getActivity().finish();
			}
		}
		return invalid;
	}

	protected void initViews() {
		// The no-use click handler stores "-2", so reopening this page after choosing that option
		// marks the no-use row as chosen.
		if (chosenCouponId.equals("-2")) {
			noUseImage
					.setImageResource(ResourceUtils.getDrawableId("m4399_rec_coupon_chosed"));
		} else {
			noUseImage
					.setImageResource(ResourceUtils.getDrawableId("m4399_rec_coupon_unchosed"));
		}
		// couponModel is assigned here, and loadCoupons calls it, so initViews must run before any
		// load or refresh click.
		couponModel = CouponModel.getInstance().getCouponHelper();
		// The count is wrapped in a red font tag, put into the format string, and parsed by
		// Html.fromHtml; for example, 3 coupons insert " 3 " in red.
		CharSequence couponNumberStr = String
				.format(ResourceUtils.getString("m4399_rec_coupon_number"),
						"<font color='#ff2c2c'> "
								+ couponModel.getCoupons().size() + " </font>");
		couponNumberView.setText(Html.fromHtml(couponNumberStr.toString()));
		couponAdapter = new CouponAdapter(getActivity(), coupons);
		couponAdapter.setChosenId(chosenCouponId);
		couponListView.setAdapter(couponAdapter);
		// Coupons already held are shown without a query; an empty list starts a network load
		// instead.
		if (coupons.size() > 0) {
			refreshView();
		} else {
			loadCoupons();
		}
	}

	protected void loadCoupons() {
		// Fill-after keeps the animation's end state; the callback clears it on both success and
		// failure.
		loadingAnimation.setFillAfter(true);
		updateImage.startAnimation(loadingAnimation);
		// The matcher accepts every minimum and payoff pair, so no coupon is filtered out here.
		couponModel.queryCoupons(new ResultCallback() {
			@Override
			public void onResult(OperateResult result) {
				updateImage.clearAnimation();
				if (result.isSuccess()) {
					// The field now points at the helper's list, so the adapter's list is only
					// updated when refreshList passes it on.
					coupons = couponModel.getCoupons();
					couponNumberView.setText(Html.fromHtml(String.format(ResourceUtils.getString("m4399_rec_coupon_number"),
							"<font color='#ff2c2c'> " + coupons.size() + " </font>")));
					refreshView();
					// This class sets manualRefresh only in the refresh click handler and never
					// clears it.
					if (manualRefresh) {
						DialogUtils.showMessage(getActivity(), ResourceUtils.getString("m4399_ope_coupon_upd_suc"));
					}
				} else {
					DialogUtils.showMessage(getActivity(), result.getMessage());
					showNetworkError();
				}
			}
		}, new CouponHelper.CouponMatcher() {
			@Override
			public boolean matches(int minMoney, int payoff) {
				return true;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle){
		View result;
		// On an invalid page the base class view is used and none of this class's view fields are
		// set.
		if(isPageInvalid()){
			result = super.onCreateView(layoutInflater,viewGroup,bundle);
		}else{
			result = layoutInflater.inflate(ResourceUtils.getLayoutId("m4399_ope_coupon_select_fragment"),viewGroup,false);
			// This must be read before initViews, which compares it with "-2" and hands it to the
			// adapter.
			chosenCouponId = CouponModel.getInstance().getCouponHelper().getSelectedCouponId();
			super.initViews(result);
			TextView title = (TextView) result.findViewById(ResourceUtils.getViewId("title"));
			title.setText(ResourceUtils.getString("m4399_ope_usercenter_coupon_center"));
			couponNumberView = (TextView) result.findViewById(ResourceUtils.getViewId("coupon_number_tv"));
			noUseImage = (ImageView) result.findViewById(ResourceUtils.getViewId("no_use_img"));
			// initExtraViews comes before initViews, and bindClickListeners comes last because its
			// item handler works on the list the adapter was just given.
			initExtraViews();
			initViews();
			bindClickListeners();
		}
		return result;
	}

	/**
	 * Empty hook that subclasses can override to set up more views before initViews runs.
	 */
	protected void initExtraViews() {
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected void refreshList() {
		// couponAdapter is null until initViews has run.
		couponAdapter.setCoupons(coupons);
	}

	protected void closeFragment() {
		getActivity().finish();
	}

	protected void bindClickListeners(){
		updateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Marks this load as user-started, so a successful result also shows the
				// update-success message.
				manualRefresh = true;
				loadCoupons();
			}
		});
		navigationLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeFragment();
			}
		});
		noUseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// Stores "-2", the value initViews checks to mark the no-use row as chosen.
				CouponModel.getInstance().getCouponHelper().setSelectedCouponId("-2");
				getActivity().setResult(1002, intent);
				getActivity().finish();
			}
		});
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showRules();
			}
		});
		noMoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showRules();
			}
		});
		bindItemClick();
	}

	@Override
	protected void showRules() {
		Intent targetIntent = new Intent(getActivity(), UserCenterActivity.class);
		// Both the more and the no-more layouts lead here; the FRG_TYPE extra is set to 3 for
		// UserCenterActivity.
		targetIntent.putExtra("FRG_TYPE", 3);
		getActivity().startActivity(targetIntent);
	}
}
