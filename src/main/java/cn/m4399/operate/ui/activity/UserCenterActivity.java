package cn.m4399.operate.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.screenshot.ShareDialog;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.fragment.CouponListFragment;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.CustomWebListener;
import cn.m4399.operate.ui.fragment.IndexFragment;
import cn.m4399.recharge.model.CouponModel;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Host of the user center pages, in the container "framelayout". FRG_TYPE picks the first page:
 * 1 the coupon list, 2 the message page at MSG_URL, 3 the coupon rules, else the home page.
 */
public class UserCenterActivity extends FragmentActivity {
    /**
     * Set by the home page's share button before it finishes this activity; the share dialog then
     * opens over the game once this activity is gone.
     */
    public static boolean screenshotPending;
    private ResultListener resultListener;

    public interface ResultListener {
        void onResult();
    }

    public interface PageController {
        void showError(int type);

        void clear();

        void reload();
    }

    public interface Refreshable {
        void refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("m4399_ope_fragment_container"));
        // After a restore, the fragment manager restores the pages itself, and adding one again
        // would stack a copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ResourceUtils.getId("framelayout"), createPage(getIntent()))
                    .commitAllowingStateLoss();
        }
    }

    private Fragment createPage(Intent intent) {
        // A missing FRG_TYPE reads as 0 and opens the home page.
        switch (intent.getIntExtra("FRG_TYPE", 0)) {
            case 1:
                return new CouponListFragment();
            case 2:
                return webPage(intent.getStringExtra("MSG_URL"), ResourceUtils.getString("m4399_ope_usercenter_information_center"));
            case 3:
                return webPage(CouponModel.getInstance().getCouponHelper().getCouponUrl(), ResourceUtils.getString("m4399_ope_coupon_how_to_get"));
            default:
                return new IndexFragment();
        }
    }

    private CustomWebFragment webPage(String url, String title) {
        CustomWebFragment page = new CustomWebFragment();
        page.setPendingUrl(url);
        page.setLeftTitle(title);
        page.setContainerId(ResourceUtils.getId("framelayout"));
        page.setListener(new CustomWebListener());
        return page;
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 8888 with a picked image goes to the open share dialog. Every other result,
        // including a cancelled pick or a closed dialog, goes to the result listener.
        if (requestCode == 8888 && data != null && data.getData() != null && ShareDialog.instance != null) {
            ShareDialog.instance.loadImage(data.getData());
        } else if (resultListener != null) {
            resultListener.onResult();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is static and shared by all instances. It is cleared before showing, so a later
        // destroy does not open the dialog again, and the dialog opens over the game activity
        // because this one is closing.
        if (screenshotPending) {
            screenshotPending = false;
            ShareDialog.show(SdkContext.getInstance().getGameActivity(), true);
        }
    }
}
