package cn.m4399.operate.ui;

import static cn.m4399.operate.ui.UserCenterTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.fragment.CouponListFragment;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.IndexFragment;
import cn.m4399.operate.ui.fragment.NetworkFragment;
import cn.m4399.operate.ui.progress.ProgressHelper;
import cn.m4399.recharge.utils.common.ResourceUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserCenterHomeTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = start();
    }

    /**
     * The index grid has no adapter until the index has loaded, so callers can read it at once.
     */
    private UserCenterActivity openHome() throws Exception {
        UserCenterActivity home = open(UserCenterActivity.class, new Intent());
        waitFor("the index", () -> ((AdapterView<?>) view(home, "index_gv")).getAdapter() != null);
        return home;
    }

    @Test
    public void homeShowsHeaderGridVideosGamesAndCircle() throws Exception {
        login("alice");
        UserCenterActivity home = openHome();
        assertEquals("nick_alice", text(home.getWindow().getDecorView(), "index_user_name"));
        // circle, strategy, coupons, problems, feedback
        assertEquals(5, ((AdapterView<?>) view(home, "index_gv")).getAdapter().getCount());
        assertTrue(((AdapterView<?>) view(home, "index_video_gv")).getAdapter().getCount() > 0);
        assertTrue(((AdapterView<?>) view(home, "index_game_gv")).getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, view(home, "circle_view").getVisibility());
        assertEquals(2, ((ListView) view(home, "dynamic_lv")).getAdapter().getCount());
        // Polled: the dot can turn visible after the page has shown.
        waitFor("the news dot", () -> view(home, "index_msg_dot").getVisibility() == View.VISIBLE);
    }

    @Test
    public void aClosedHomeNoLongerTakesThePing() throws Exception {
        login("dave");
        // Its own controller, so the test can run it through pause, stop and destroy.
        ActivityController<UserCenterActivity> home = Robolectric.buildActivity(UserCenterActivity.class).setup();
        // Taken before destroy so the header can still be read afterwards.
        View header = view(home.get(), "head_info_view");
        home.pause().stop().destroy();
        // A figure the destroyed header must not take up.
        SdkContext.getInstance().getPingMonitor().onPingUpdated(42);
        assertFalse(text(header, "ping_value_tv").contains("42"));
    }

    @Test
    public void failedLoadShowsTheErrorPageWhoseRetryReloads() throws Exception {
        // no player logged in: the server refuses the index
        UserCenterActivity home = open(UserCenterActivity.class, new Intent());
        waitFor("the error page", () -> page(home) instanceof NetworkFragment);
        assertEquals(string("m4399_ope_network_exception_error"), text(home.getWindow().getDecorView(), "network_error_message"));
        // Logged in before the retry, so the reload is answered with the index.
        login("bob");
        view(home, "webview_network_error").performClick();
        waitFor("the home page again", () -> page(home) instanceof IndexFragment
                && ((AdapterView<?>) view(home, "index_gv")).getAdapter() != null);
    }

    @Test
    public void gridEntriesOpenCouponsLinksVideosAndSwitch() throws Exception {
        login("carol");
        UserCenterActivity home = openHome();
        AdapterView<?> grid = (AdapterView<?>) view(home, "index_gv");
        // Positions count from 0 in the order listed in the first test: 3 is problems.
        grid.performItemClick(null, 3, 3); // common problems: a link, then its page
        waitFor("the problems page", () -> page(home) instanceof CustomWebFragment);
        WebView web = (WebView) view(home, "webview_browser");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/page/index"));
        assertEquals(string("m4399_ope_common_problems"), text(home.getWindow().getDecorView(), "nav_left"));
        // Back to the home page so that its grid can be clicked again.
        home.getSupportFragmentManager().popBackStackImmediate();

        // Looked up again after the pop rather than reusing the earlier reference.
        grid = (AdapterView<?>) view(home, "index_gv");
        // Position 2 is coupons.
        grid.performItemClick(null, 2, 2); // coupons
        waitFor("the coupon list", () -> page(home) instanceof CouponListFragment);
        home.getSupportFragmentManager().popBackStackImmediate();

        ((AdapterView<?>) view(home, "index_video_gv")).performItemClick(null, 0, 0);
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("custom.web.url").endsWith("/page/video1"));

        // switch account: without the game center the prompt offers it
        view(home, "nav_right").performClick();
        assertEquals(string("m4399_ope_pop_user_center_msg"), text(dialogWith("pop_message"), "pop_message"));
    }

    @Test
    public void progressRunsThroughStartAdvanceAndFinish() {
        View page = LayoutInflater.from(game).inflate(ResourceUtils.getLayoutId("m4399_ope_fragment_webview"), null);
        ProgressBar bar = (ProgressBar) view(page, "smooth_progressbar");
        // Three steps: the bar shows at once below 50, stays visible after two advances, and the
        // third ends at 100 and hides it.
        ProgressHelper helper = new ProgressHelper(page, 3);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.getProgress() < 50);
        int before = bar.getProgress();
        helper.advance();
        assertTrue(bar.getProgress() >= before && bar.getProgress() < 100);
        helper.advance();
        assertEquals(View.VISIBLE, bar.getVisibility());
        helper.advance();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(100, bar.getProgress());
    }
}
