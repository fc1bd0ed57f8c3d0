/*
 * Abstract base for coupon list screens, holding the shared views and state plus the switching
 * between list, empty and network-error states. initViews looks up every view by resource name and
 * loads the loading animation, so it must run before refreshView, showNetworkError or any listener
 * that touches these fields. refreshView shows the empty state or the list state, and for a
 * non-empty list hands off to the subclass through refreshList. showRules needs couponModel to be
 * assigned by the subclass first.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ui.widget.ListView4ScrollView;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.model.Coupon;
import cn.m4399.recharge.model.CouponHelper;
import cn.m4399.recharge.utils.common.DeviceUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment of coupon lists.
 */
public abstract class CouponBaseFragment extends Fragment {

    /**
     * Its adapter is created and bound by the subclass.
     */
    protected ListView4ScrollView couponListView;
    /**
     * No coupon information.
     */
    protected LinearLayout noCouponLayout;

    /**
     * Starts empty, so refreshView shows the empty state until a subclass fills or replaces this
     * list; subclasses may swap in a new list reference.
     */
    protected List<Coupon> coupons = new ArrayList<>();
    /**
     * Not assigned here; the subclass must set it before showRules or any coupon query.
     */
    protected CouponHelper couponModel;

    protected LinearLayout noUseLayout;
    /**
     * Back.
     */
    protected LinearLayout navigationLeft;
    protected LinearLayout moreLayout;
    protected LinearLayout noMoreLayout;
    protected RelativeLayout updateLayout;

    protected ImageView updateImage;
    protected ImageView douImage;
    protected TextView noCouponText;

    protected NestedScrollView couponScrollView;

    /**
     * Reset to false by initViews; a subclass sets it when the user asks for a refresh, and it
     * decides whether a success message is shown.
     */
    protected boolean manualRefresh;

    protected Animation loadingAnimation;

    protected void initViews(View view) {
        noUseLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("coupon_no_use_la"));
        navigationLeft = (LinearLayout) view.findViewById(ResourceUtils.getId("navigation_left"));

        couponListView = (ListView4ScrollView) view.findViewById(ResourceUtils.getId("coupon_lv"));
        noCouponLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("coupon_no"));
        moreLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("coupon_more"));
        noMoreLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("coupon_no_more"));
        updateLayout = (RelativeLayout) view.findViewById(ResourceUtils.getId("coupon_update"));
        updateImage = (ImageView) view.findViewById(ResourceUtils.getId("coupon_update_img"));
        noCouponText = (TextView) view.findViewById(ResourceUtils.getId("coupon_no_tv"));

        couponScrollView = (NestedScrollView) view.findViewById(ResourceUtils.getId("coupon_scroll"));
        douImage = (ImageView) view.findViewById(ResourceUtils.getId("coupon_dou_img"));
        // Cleared on each view creation so a new view starts as an automatic, not manual, load.
        manualRefresh = false;

        // Loaded with getContext, so the fragment must be attached when initViews runs.
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), ResourceUtils.getAnim("m4399_rec_loading_anim"));
    }

    protected void refreshView() {
        // Empty list: hides the list and "more" link, shows the no-coupon text and image, and
        // shows noMoreLayout. Non-empty list: shows the list and "more" link but leaves
        // noMoreLayout, the text and the image unchanged.
        if (coupons.size() == 0) {
            moreLayout.setVisibility(View.GONE);
            noCouponLayout.setVisibility(View.VISIBLE);
            noCouponText.setText(ResourceUtils.getString("m4399_ope_coupon_no"));
            couponScrollView.setVisibility(View.GONE);
            douImage.setImageResource(ResourceUtils.getDrawable("m4399_rec_no_coupon"));
            noMoreLayout.setVisibility(View.VISIBLE);
        } else {
            moreLayout.setVisibility(View.VISIBLE);
            noCouponLayout.setVisibility(View.GONE);
            couponScrollView.setVisibility(View.VISIBLE);

            refreshList();
        }
    }

    /**
     * Called only from refreshView when coupons is non-empty; the subclass binds the current list
     * to its adapter.
     */
    protected abstract void refreshList();

    /**
     * Show message when network error.
     */
    protected void showNetworkError() {
        // Unlike the empty state, this hides noMoreLayout and leaves moreLayout as it was.
        noCouponLayout.setVisibility(View.VISIBLE);
        couponScrollView.setVisibility(View.GONE);
        noCouponText.setText(ResourceUtils.getString("m4399_ope_coupon_network_failure"));
        noMoreLayout.setVisibility(View.GONE);
        douImage.setImageResource(ResourceUtils.getDrawable("m4399_rec_coupon_network_error"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only delegates; subclasses are expected to inflate and initialise their own layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Show explanation of getting coupons.
     */
    protected void showRules() {
        // The dialog loads couponModel's coupon URL, so it is opened only when a network is
        // available; otherwise a network-abnormal message is shown.
        if (DeviceUtils.isNetworkAvailable(getActivity())) {
            new DialogHelper.DialogBuilder(getActivity())
                    .setUrl(couponModel.getCouponUrl())
                    .setTitle(ResourceUtils.getString("m4399_ope_coupon_how_to_get"))
                    .show();
        } else {
            DialogUtils.showMessage(getActivity(), ResourceUtils.getString("m4399_ope_coupon_network_abnormal"));
        }
    }
}
