package cn.m4399.operate.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.CustomWebListener;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * A web page on its own: the extras "custom.web.url" and "custom.web.title" give the page.
 */
public class CustomWebActivity extends FragmentActivity {
    private CustomWebFragment page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("m4399_ope_fragment_container"));
        // Built fresh on every create, even after a restore, and it replaces whatever the
        // container held.
        page = new CustomWebFragment();
        page.setPendingUrl(getIntent().getStringExtra("custom.web.url"));
        page.setLeftTitle(getIntent().getStringExtra("custom.web.title"));
        page.setContainerId(ResourceUtils.getId("framelayout"));
        page.enableBackButton();
        page.setListener(new CustomWebListener());
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceUtils.getId("framelayout"), page)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // While the page is visible, back goes to the page. The activity's own back runs only when
        // the page is not visible.
        if (page.isVisible()) {
            page.goBackOrClose();
        } else {
            super.onBackPressed();
        }
    }
}
