package cn.m4399.recharge.ui.fragment.abs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.recharge.model.CouponModel;
import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;
import cn.m4399.recharge.utils.common.ResourceUtils;
import pay.sdk.core.service.presenter.PayPresenter;
import pay.sdk.core.support.ChannelStore;

/**
 * A recharge page: initData and loadArguments run before its view is made; its view is made once
 * and kept; resources are looked up by name.
 */
public abstract class BaseFragment extends Fragment {
    /** Pay taps closer than this are taken as one. */
    private static final long PAY_INTERVAL = 1000;

    /**
     * Made once by a subclass's onCreateView and returned again on later view creations.
     */
    protected View rootView;
    protected RechargeNavBarView navBar;
    protected CouponModel order;
    protected CouponModel couponModel;
    protected FragChangedListener fragListener;
    /**
     * The host activity, set in onAttach only when it is a FragChangedListener. It stays null
     * otherwise.
     */
    protected FragChangedListener navigator;
    /**
     * 0 until the first accepted pay tap.
     */
    protected long lastPayTime;
    protected int channelId;
    protected PayChannel channel;
    protected String channelCode;
    protected PayPresenter presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragChangedListener) {
            navigator = (FragChangedListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first so loadArguments can use what it set. TypeFragment sets channelId in
        // initData and looks up by it in loadArguments.
        initData();
        loadArguments();
    }

    protected void initData() {
    }

    protected void loadArguments() {
    }

    /** The view made before, taken out of its old parent; null when there is none. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept view still sits in the container it was added to last time. Returning it without
        // removing it first would throw, since a view can have only one parent.
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    protected boolean isViewCreated() {
        return rootView != null;
    }

    /** True (and the activity finished) when the SDK's state this page needs is gone. */
    protected boolean isPageExpired() {
        return ActivityChecker.finishIfExpired(getActivity());
    }

    protected boolean isExpired() {
        return isPageExpired();
    }

    /** False for a second pay tap within a second of the one before. */
    protected boolean canPay() {
        long now = System.currentTimeMillis();
        // Refused taps leave lastPayTime alone. Example: taps at 10000 and 10800 ms. The second is
        // refused, so a tap at 11000 passes because 11000 - 10000 is not below 1000.
        if (lastPayTime != 0 && now - lastPayTime < PAY_INTERVAL) {
            return false;
        }
        lastPayTime = now;
        return true;
    }

    protected boolean hasPriceText() {
        // False when there is no coupon model, or when its price text is null or empty.
        return couponModel != null && !TextUtils.isEmpty(couponModel.getPriceText());
    }

    protected View findView(String name) {
        // Needs rootView. Before the view is made this throws NullPointerException.
        return rootView.findViewById(ResourceUtils.getViewId(name));
    }

    protected View findViewByIdName(String name) {
        return findView(name);
    }

    public static int getLayout(String name) {
        return ResourceUtils.getLayoutId(name);
    }

    public static String getString(String name) {
        return ResourceUtils.getString(name);
    }

    public static int getId(String name) {
        return ResourceUtils.getViewId(name);
    }

    protected int layoutId(String name) {
        return getLayout(name);
    }

    protected int getLayoutId(String name) {
        return getLayout(name);
    }

    protected int getCustomLayout(String name) {
        return getLayout(name);
    }

    protected int viewId(String name) {
        return getId(name);
    }

    protected String stringOf(String name) {
        return getString(name);
    }

    protected String getResString(String name) {
        return getString(name);
    }

    protected CharSequence textOf(String name) {
        return ResourceUtils.getText(name);
    }

    protected int drawableId(String name) {
        return ResourceUtils.getDrawableId(name);
    }

    protected int colorOf(String name) {
        // Looks the color up by name in the host app's package and needs an attached activity. An
        // unknown name gives id 0, and getColor then throws.
        return getResources().getColor(getResources().getIdentifier(name, "color", getActivity().getPackageName()));
    }

    /** What a recharge page's host does for it. */
    public interface FragChangedListener {
        boolean isDataReady();

        void onSwitch(int type);

        void addFragment(BaseFragment fragment, int type);

        void replaceFragment(BaseFragment fragment, int type);

        /**
         * By default a page shown replaces the current one and still goes on the back stack.
         */
        default void show(BaseFragment fragment, int type) {
            replaceFragment(fragment, type);
        }

        /** A page changed the recharge's channel: channelId becomes the one chosen. */
        default void onChannelChanged(int channelId) {
            // Selects by list position, not by id. The loop does not stop at a match, so with a
            // repeated id the last one ends selected. With no match the selection stays as it was.
            for (int i = 0; i < ChannelStore.channels().size(); i++) {
                if (ChannelStore.channels().valueAt(i).getId() == channelId) {
                    ChannelStore.select(i);
                }
            }
        }
    }
}
