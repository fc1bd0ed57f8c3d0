package cn.m4399.operate.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.ui.fragment.ActivationFragment;
import cn.m4399.operate.ui.fragment.PerfectInfoFragment;
import cn.m4399.operate.ui.fragment.PhoneBindFragment;
import cn.m4399.operate.ui.fragment.VipFragment;
import cn.m4399.recharge.ui.fragment.other.ChannelSelectFragment;
import cn.m4399.recharge.ui.fragment.other.CouponSelectFragment;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Common host of single pages, in the container "framelayout"; the extra "fragment_type" picks
 * the page: 1 VIP notice, 2 activation, 3 phone bind, 4 profile, 5 the recharge's coupon chooser,
 * 6 its channel chooser.
 */
public class CommonActivity extends FragmentActivity {
    public static final int TYPE_VIP = 1;
    public static final int TYPE_ACTIVATION = 2;
    public static final int TYPE_PHONE_BIND = 3;
    public static final int TYPE_PERFECT_INFO = 4;
    public static final int TYPE_COUPON_SELECT = 5;
    public static final int TYPE_CHANNEL_SELECT = 6;
    private BackHandler backHandler;

    public interface BackHandler {
        void onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("m4399_ope_fragment_container"));
        Fragment page = createPage(getIntent().getIntExtra("fragment_type", 0));
        // After a restore, the fragment manager brings the page back itself, so adding it again
        // would stack a second copy. An unknown type leaves the container empty.
        if (savedInstanceState == null && page != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ResourceUtils.getId("framelayout"), page)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Numbers match the TYPE_ constants. Anything else gives null, including 0, which is what a
     * missing extra reads as.
     */
    protected Fragment createPage(int type) {
        switch (type) {
            case TYPE_VIP:
                return new VipFragment();
            case TYPE_ACTIVATION:
                return new ActivationFragment();
            case TYPE_PHONE_BIND:
                return new PhoneBindFragment();
            case TYPE_PERFECT_INFO:
                return new PerfectInfoFragment();
            case TYPE_COUPON_SELECT:
                return new CouponSelectFragment();
            case TYPE_CHANNEL_SELECT:
                return new ChannelSelectFragment();
            default:
                return null;
        }
    }

    public void setBackHandler(BackHandler handler) {
        backHandler = handler;
    }

    @Override
    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
