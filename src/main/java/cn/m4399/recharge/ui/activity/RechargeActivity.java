package cn.m4399.recharge.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.PayResult;
import app.fragment.ChannelFragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.other.MainFragment;
import cn.m4399.recharge.utils.common.ResourceUtils;
import pay.sdk.core.support.ChannelStore;
import rechargesdk.lib.pay.PaymentManager;

/**
 * The recharge page's host: the main page in frag_content, the pages a pay goes through over it.
 * Closing it before the pay has ended ends the pay as cancelled.
 */
public class RechargeActivity extends FragmentActivity implements BaseFragment.FragChangedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("m4399_rec_activity_recharge"));
        // Only on a fresh start. After a restore the fragment manager brings MainFragment back
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ResourceUtils.getViewId("frag_content"), new MainFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing tells a real close from a rotation. Only a real close ends the pay, and it
        // ends as cancelled.
        if (isFinishing()) {
            PaymentManager.finish(new PayResult(0, PayResult.CANCELLED, PayResult.getMessage(PayResult.CANCELLED), null, null));
        }
    }

    @Override
    public boolean isDataReady() {
        // Ready once at least one channel is stored.
        return ChannelStore.channels().size() > 0;
    }

    /** The channel cannot take this pay as it is: its own page opens, if it has one. */
    @Override
    public void onSwitch(int type) {
        TypeFragment fragment = ChannelFragmentFactory.createFragment(type, this);
        if (fragment != null) {
            addFragment(fragment, type);
        }
    }

    @Override
    public void addFragment(BaseFragment fragment, int type) {
        // Each page goes on the back stack under its type, so back returns to the page below it.
        // commitAllowingStateLoss lets this run after the state is saved, but such a change is
        // lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().add(ResourceUtils.getViewId("frag_content"), fragment)
                .addToBackStack(String.valueOf(type)).commitAllowingStateLoss();
    }

    @Override
    public void replaceFragment(BaseFragment fragment, int type) {
        // The page shown is removed rather than covered, and back brings it back.
        getSupportFragmentManager().beginTransaction().replace(ResourceUtils.getViewId("frag_content"), fragment)
                .addToBackStack(String.valueOf(type)).commitAllowingStateLoss();
    }
}
