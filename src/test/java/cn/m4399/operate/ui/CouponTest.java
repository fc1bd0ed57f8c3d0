package cn.m4399.operate.ui;

import static cn.m4399.operate.ui.UserCenterTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import app.core.result.OperateResult;
import cn.m4399.operate.coupon.CouponRepository;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.widget.HintBannerView;
import cn.m4399.recharge.model.Coupon;
import device.UserCenterServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponTest {

    @Before
    public void setUp() throws Exception {
        start();
        // statics outlive a test: no banner of an earlier test counts as showing
        java.lang.reflect.Field showing = HintBannerView.class.getDeclaredField("isShowing");
        showing.setAccessible(true);
        // The field is static, hence the null target.
        showing.set(null, false);
    }

    @After
    public void tearDown() {
        // couponDelaySeconds is static, so the 60 s default is put back for the other tests.
        UserCenterServer.couponDelaySeconds = 60;
    }

    /** The expired-coupon banner is on screen (a panel window of its own). */
    private static boolean bannerShown() {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            // A banner counts only while attached to its window.
            if (window instanceof HintBannerView && window.isAttachedToWindow()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listReceivesADelayedCouponOnceItsCountdownEnds() throws Exception {
        // A 1 s delay lets the countdown end within the test.
        UserCenterServer.couponDelaySeconds = 1;
        login("ivy");
        UserCenterActivity center = open(UserCenterActivity.class, new Intent().putExtra("FRG_TYPE", 1));
        ListView list = (ListView) view(center, "coupon_lv");
        waitFor("the coupons", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        Coupon delayed = (Coupon) list.getAdapter().getItem(0);
        assertTrue(delayed.isMaskVisible());

        // The sleep passes the 1 s delay in real time, and the idle then runs the countdown's
        // tick.
        Thread.sleep(1100);
        idle(3000);
        assertEquals(0, delayed.getDelay());
        // The end of a countdown raises the banner.
        assertTrue(bannerShown());

        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        waitFor("the coupon received", () -> string("m4399_ope_draw_coupon_success").equals(toast()));
        assertTrue(delayed.isReceived());

        view(center, "coupon_more").performClick();
        waitFor("the rules page", () -> page(center) instanceof CustomWebFragment);
        assertTrue(shadowOf((WebView) view(center, "webview_browser")).getLastLoadedUrl().endsWith("/page/coupon_rules"));
    }

    @Test
    public void couponNotReadyStaysMaskedAndAnotherGamesIsRefused() throws Exception {
        login("ivan");
        UserCenterActivity center = open(UserCenterActivity.class, new Intent().putExtra("FRG_TYPE", 1));
        ListView list = (ListView) view(center, "coupon_lv");
        waitFor("the coupons", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // A coupon whose delay is still running is refused with the server's message and keeps its
        // mask.
        waitFor("the refusal", () -> "not yet".equals(toast()));
        assertTrue(((Coupon) list.getAdapter().getItem(0)).isMaskVisible());
        assertTrue(((Coupon) list.getAdapter().getItem(0)).getDelay() > 0);
        // a coupon of another game is not taken
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(string("m4399_ope_coupon_game_diff"), toast());
        assertTrue(!((Coupon) list.getAdapter().getItem(1)).isSelected);
    }

    @Test
    public void noBannerWithoutARunningActivity() throws Exception {
        // With the current activity finished, the banner has nothing to show on.
        SdkContext.getInstance().getCurrentActivity().finish();
        HintBannerView.show();
        idle(1600);
        assertFalse(bannerShown());
    }

    @Test
    public void savedCountdownWinsOverTheServersAndEndsOnce() throws Exception {
        login("jack");
        String uid = SdkContext.getInstance().getAccountInfo().getUid();
        // Saved delays are kept under "<uid>-DELAY-COUPON" as JSON of "<uid>-<couponId>" to
        // seconds. The 2 here is taken over the server's delay, as the next asserts show.
        SdkContext.getInstance().putPreference(uid + "-DELAY-COUPON", new JSONObject().put(uid + "-d1", 2).toString());
        CouponRepository repository = SdkContext.getInstance().getCouponRepository();
        OperateResult[] result = new OperateResult[1];
        repository.fetchCoupons(r -> result[0] = r);
        waitFor("the delayed coupons", () -> result[0] != null);
        assertEquals(2, repository.getCoupons().get(0).getDelay());
        assertTrue(repository.minDelay() > 0);
        idle(3000);
        assertTrue(bannerShown());
        // Once no delay remains, minDelay() answers -1.
        assertEquals(-1, repository.minDelay());
    }
}
