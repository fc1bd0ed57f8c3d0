/*
 * Concrete coupon list that loads coupons, shows them and lets the user select or receive them.
 * onCreateView, unless ActivityChecker finishes an expired activity, inflates the layout, runs
 * initViews, then initList, then binds listeners. initList registers this fragment as an Observer
 * of the shared CouponRepository and either renders coupons it already holds or calls
 * requestCoupons. requestCoupons merges repository coupons ahead of CouponHelper's coupons. Status
 * changes pushed by the repository reach update(), and the observer is removed in onDestroy.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.core.result.OperateResult;
import app.core.result.ResultCallback;
import cn.m4399.operate.coupon.CouponRepository;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.widget.CouponAdapter;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.model.Coupon;
import cn.m4399.recharge.model.CouponHelper;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Fragment of coupon list.
 */
public class CouponListFragment extends CouponBaseFragment implements Observer {

    /**
     * Created in initList over the coupons list; refreshList hands it the current list again
     * because requestCoupons may replace the coupons reference.
     */
    private CouponAdapter couponAdapter;

    /**
     * The same repository instance from the SdkContext singleton is observed, queried and modified
     * here.
     */
    private CouponRepository getCouponRepository() {
        return SdkContext.getInstance().getCouponRepository();
    }

    private SdkContext getSdk() {
        return SdkContext.getInstance();
    }

    /**
     * Supplies the user part of the keys that update() looks up.
     */
    private String getUserId() {
        return getSdk().getAccountInfo().getUid();
    }

    @Override
    protected void refreshList() {
        couponAdapter.setData(coupons);
    }

    /**
     * Go back one fragment.
     */
    protected void goBack() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // With only one fragment in the manager there is nothing to pop back to, so the activity
        // is finished instead.
        if (manager.getFragments().size() == 1) {
            getActivity().finish();
        } else {
            manager.popBackStack();
        }
    }

    /**
     * Bind event handle for buttons.
     */
    protected void bindClickListeners() {
        updateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Set before the request so its success path shows the "updated" message; only
                // initViews resets it, so it stays true for the rest of this view's life.
                manualRefresh = true;
                requestCoupons();
            }
        });
        navigationLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        // The "more" link and the "no more" link both open the same rules dialog.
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
        bindItemClickListener();
    }

    protected void bindItemClickListener() {
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes coupons directly, since the adapter was given the same list.
                Coupon coupon = coupons.get(position);
                View maskView = view.findViewById(ResourceUtils.getId("coupon_get_mask"));
                // A visible mask routes the click to receiving. Otherwise the checks run in order
                // (used, different game, overdue), each showing its own message, and only a coupon
                // passing all three is selected.
                if (maskView != null && maskView.getVisibility() == View.VISIBLE) {
                    // Process coupon receiving.
                    receiveCoupon(view, position);
                } else {
                    if (coupon.isUsed()) {
                        DialogUtils.showMessage(getActivity(), ResourceUtils.getString("m4399_ope_coupon_normal"));
                    } else if (!coupon.getGameId().equals(SdkContext.getInstance().getGame().getGameId())) {
                        DialogUtils.showMessage(getActivity(), ResourceUtils.getString("m4399_ope_coupon_game_diff"));
                    } else if (coupon.isOverdue()) {
                        DialogUtils.showMessage(getActivity(), ResourceUtils.getString("m4399_ope_coupon_overdue"));
                    } else {
                        coupon.select();
                    }
                }
            }
        });
    }

    /**
     * The observer is registered before any query so pushed updates are not missed. couponModel
     * and coupons survive view re-creation on the same fragment instance, so a list that is
     * already filled is redrawn without a new request.
     */
    protected void initList() {
        getCouponRepository().addObserver(this);
        if (couponModel == null) {
            couponModel = new CouponHelper();
        }

        couponAdapter = new CouponAdapter(getActivity(), coupons);
        couponListView.setAdapter(couponAdapter);

        // Query coupons.
        if (coupons.size() > 0) {
            refreshView();
        } else {
            requestCoupons();
        }
    }

    /**
     * Request coupons to refresh.
     */
    protected void requestCoupons() {
        // Show loading animation.
        loadingAnimation.setFillAfter(true);
        updateImage.startAnimation(loadingAnimation);

        couponModel.queryCoupons(new ResultCallback() {

            @Override
            public void onResult(OperateResult status) {
                // Stop loading animation.
                updateImage.clearAnimation();

                if (status.isSuccess()) {
                    // When the repository holds coupons, a new list is built with the repository's
                    // first and CouponHelper's after, e.g. 2 + 3 gives 5 items with the repository
                    // ones at positions 0 and 1; fetchCoupons is then requested and its result is
                    // only logged.
                    if (getCouponRepository().getCoupons().size() > 0) {
                        coupons = new ArrayList<>();
                        coupons.addAll(getCouponRepository().getCoupons());
                        coupons.addAll(couponModel.getCoupons());

                        // Request delay coupons after received coupons from server.
                        SdkContext.getInstance().getCouponRepository().fetchCoupons(new ResultCallback() {

                            @Override
                            public void onResult(OperateResult status) {
                                Logger.info("CouponListFragment request delay coupon finished");
                            }
                        });
                    } else {
                        // Here coupons refers directly to CouponHelper's list rather than to a
                        // copy.
                        coupons = couponModel.getCoupons();
                    }

                    refreshView();

                    if (manualRefresh) {
                        DialogUtils.showMessage(getActivity(), ResourceUtils.getString("m4399_ope_coupon_upd_suc"));
                    }
                } else {
                    // Show network error.
                    DialogUtils.showMessage(getActivity(), status.getMessage());
                    // On failure the existing coupons list is left as it was and only the error
                    // state is shown.
                    showNetworkError();
                }
            }
        }, new CouponHelper.CouponMatcher() {

            // Accepting every amount and original price means no coupon is filtered out of the
            // query.
            @Override
            public boolean matches(int amount, int originPrice) {
                // Accept all coupons.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Check whether the activity is expired.
        if (ActivityChecker.finishIfExpired(getActivity())) {
            // When the activity is expired, inflation, initViews and listener binding are skipped,
            // so the view fields stay unset.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        View view = inflater.inflate(ResourceUtils.getLayout("m4399_ope_coupon_fragment"), container, false);

        // Get all nodes in layout.
        super.initViews(view);

        // Init the coupon list.
        initList();

        // Bind listeners.
        bindClickListeners();

        return view;
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so the repository stops notifying this fragment.
        getCouponRepository().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Updates coupon states pushed by the coupon repository.
     *
     * @param observable The subject.
     * @param data       The data from the subject.
     */
    @Override
    public void update(Observable observable, Object data) {
        // data is cast to JSONObject, and a null payload is ignored. For user "u1" and a coupon
        // with cid 42, the key is "u1-42". A matching value is cast to Integer and becomes the
        // coupon's status. The adapter is refreshed only if at least one coupon matched.
        Logger.debug(data);

        boolean isChanged = false;
        JSONObject received = (JSONObject) data;
        if (received != null) {
            for (Coupon coupon : coupons) {
                // Pushed states are keyed as "<userId>-<cid>".
                String key = getUserId() + "-" + coupon.getCid();
                Object value = received.opt(key);
                if (value != null) {
                    coupon.setStatus((Integer) value);
                    isChanged = true;
                }
            }

            if (isChanged) {
                couponAdapter.notifyDataSetChanged();
            }
        }
    }

    private void receiveCoupon(View itemView, final int position) {
        // Disabling the item blocks repeated taps while the request is pending; the callback does
        // not re-enable it.
        itemView.setEnabled(false);

        getCouponRepository().delayCoupon(coupons.get(position).getCid(), new ResultCallback() {

            @Override
            public void onResult(OperateResult status) {
                // Show the result message.
                DialogUtils.showMessage(getActivity(), status.getMessage());

                if (status.isSuccess()) {
                    // Set updated value of the received coupon.
                    getCouponRepository().removeCoupon(coupons.get(position).getCid());
                    coupons.get(position).setReceived(true);
                    coupons.get(position).setMaskVisible(true);
                    couponAdapter.notifyDataSetChanged();
                } else if (status.getCode() == 10709) {
                    coupons.get(position).setMaskVisible(true);
                    couponAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
