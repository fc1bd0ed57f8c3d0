package cn.m4399.operate.ui.widget.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;
import cn.m4399.operate.OperateCenterConfig.PopWinPosition;
import cn.m4399.operate.stats.SdkContext;
import device.OperateServer;
import device.Servers;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.ball.state.IdleState;
import cn.m4399.operate.ui.widget.ball.state.LockState;
import cn.m4399.operate.ui.widget.ball.state.LockWaitState;
import cn.m4399.recharge.utils.common.ResourceUtils;

/** The floating assist ball after a login: place, tap, drag, states, ping, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AssistBallTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        // statics outlive a test in Robolectric's sandbox: no ball of an earlier test's activity
        Field field = SdkContext.class.getDeclaredField("assistBallManager");
        field.setAccessible(true);
        // Cleared, so a new manager is built for this test's activity.
        field.set(SdkContext.getInstance(), null);
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(RuntimeEnvironment.getApplication())
                .setPopWinPosition(PopWinPosition.POS_RIGHT).build());
        SdkContext.getInstance().getGameConfig().update(new JSONObject().put("game_id", "12"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** NAME signs in on the server and the SDK takes the account as a login reports it. */
    private static void login(String name) throws Exception {
        String state = OperateServer.signIn(name);
        SdkContext.getInstance().getAccountInfo().parseLogin(new JSONObject().put("uid", name).put("state", state)
                .put("idcard_state", 3));
        SdkContext.getInstance().getStateObserver().onLogin();
    }

    @Test
    public void showsAtItsSavedPlaceDockedToTheEdge() throws Exception {
        // Saved before the login, as an earlier session would leave them.
        activity.getSharedPreferences("setting", 0).edit().putFloat("x_position", 0).putFloat("y_position", 100)
                .putString("direction", "POS_LEFT").putInt("screen_orentation", 0).apply();
        login("7001");
        AssistView ball = ball();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(0, params.x);
        assertEquals(100, params.y);
        assertEquals(PopWinPosition.POS_LEFT, ball.getPosition().getDirection());
    }

    @Test
    public void aTapOpensTheUserCenterAndTheNewsPromptTheMessagePage() throws Exception {
        login("7002");
        AssistView ball = ball();
        touch(ball, 3, 0, 2); // a move within the touch slop is still a tap
        Intent center = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());

        // the server has news for a new player: the badge shows and, once the other prompts have
        // closed, the news prompt, whose tap opens the message page with its link
        waitFor("the news prompt", () -> view("m4399_ope_id_pop_content") != null
                && text("m4399_ope_id_pop_content").startsWith(string("m4399_ope_pop_msg_prompt")));
        view("m4399_ope_id_pop_text").performClick();
        Intent[] page = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so earlier intents without
        // MSG_URL are used up until the message page's intent appears; the array keeps it for the
        // assertions.
        waitFor("the message page", () -> (page[0] = shadowOf(activity).getNextStartedActivity()) != null
                && page[0].hasExtra("MSG_URL"));
        assertEquals(2, page[0].getIntExtra("FRG_TYPE", 0));
        assertTrue(page[0].getStringExtra("MSG_URL").contains("message_link"));
    }

    @Test
    public void aDragMovesItToTheNearestEdgeAndTheCloseAreaHidesIt() throws Exception {
        login("7003");
        AssistView ball = ball();
        int width = ball.getPosition().getScreenWidth();
        int height = ball.getPosition().getScreenHeight();
        int[] at = centre(ball);
        // The centre ends 40 px from the left edge; the ball then snaps to x = 0 and saves the
        // left side.
        touch(ball, 40 - at[0], 0, 10);
        assertEquals(0, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        SharedPreferences setting = activity.getSharedPreferences("setting", 0);
        assertEquals("POS_LEFT", setting.getString("direction", ""));
        assertEquals(0f, setting.getFloat("x_position", -1), 0);

        at = centre(ball);
        // To the bottom centre, 5 px above the bottom edge, where the close area is.
        touch(ball, width / 2 - at[0], height - 5 - at[1], 10);
        assertNull(find(AssistView.class));
        assertEquals(string("m4399_ope_pop_close_warning"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongPressLocksItAfterThreeSecondsAndALockedTouchTellsOnce() throws Exception {
        login("7004");
        AssistView ball = ball();
        AssistBallManager manager = SdkContext.getInstance().getAssistBallManager();
        press(ball);
        assertTrue(manager.getBallState() instanceof LockWaitState);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // 3100 ms: past the three-second wait.
        idle(3100);
        assertTrue(manager.getBallState() instanceof LockState);

        int toasts = ShadowToast.shownToastCount();
        // Two touches on the locked ball give a single toast.
        touch(ball, 0, 0, 0);
        touch(ball, 0, 0, 0);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(string("m4399_ope_pop_lock_touch_prompt"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A long press on a locked ball unlocks it.
        press(ball);
        assertTrue(manager.getBallState() instanceof IdleState);
        assertEquals(string("m4399_ope_pop_unlock_prompt"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePingFigureReachesTheBallAndTheHeader() throws Exception {
        login("7005");
        AssistView ball = ball();
        waitFor("the ball's ping", () -> ball.findViewById(ResourceUtils.getId("ping_re")).getVisibility() == View.VISIBLE);
        // the figure is written when the state shows it: after 3 s the ball is touchable
        TextView figure = (TextView) ball.findViewById(ResourceUtils.getId("ping_num_tv"));
        waitFor("the ball's figure", () -> figure.getText().toString().matches("\\d+"));

        Activity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        waitFor("the header's ping", () -> {
            View value = center.findViewById(ResourceUtils.getId("ping_value_tv"));
            return value != null && ((TextView) value).getText().toString().matches(".*\\d+.*");
        });
    }

    @Test
    public void aNewBallEndsThePingOfTheOldOne() throws Exception {
        login("7010");
        AssistView old = ball();
        // Inflated but not yet attached.
        AssistView fresh = (AssistView) LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("m4399_ope_ball_assist_view"), null);
        Field field = AssistView.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(old);
        // Up to 200 × 10 ms = 2 s, until the old handler holds message 1001.
        for (int i = 0; i < 200 && !handler.hasMessages(1001); i++) {
            Thread.sleep(10); // a round has just ended: the old thread sleeps
        }
        // stopped, and a new ball attached at once, as on the activity's recreation
        old.stopPing();
        fresh.attachToWindow(activity, null, old.getPosition(), () -> { });
        Thread.sleep(1500); // the round under way still posts once
        // This clears the one post; over the next 2.5 s no further post may follow.
        handler.removeMessages(1001);
        Thread.sleep(2500);
        assertFalse(handler.hasMessages(1001));
    }

    @Test
    public void logoutRemovesItAndTheNextLoginShowsItAgain() throws Exception {
        login("7006");
        ball();
        Field listener = OperateCenter.class.getDeclaredField("initListener");
        listener.setAccessible(true);
        // The logout reports to the game's listener, and this one does nothing.
        listener.set(OperateCenter.getInstance(), new OperateCenter.OnInitGloabListener() {
            public void onInitFinished(boolean isLogin, User userInfo) {
            }

            public void onUserAccountLogout(boolean fromUserCenter) {
            }

            public void onSwitchUserAccountFinished(boolean fromUserCenter, User userInfo) {
            }
        });
        OperateCenter.getInstance().logout();
        waitFor("the ball to go", () -> find(AssistView.class) == null);
        login("7006");
        assertNotNull(ball());
    }

    @Test
    public void theConfigCanTurnItOff() throws Exception {
        // Turned off before the login; the 500 ms of looper time give any ball the chance to
        // appear.
        SdkContext.getInstance().getConfig().update(new JSONObject().put("game_id", "12").put("ball_enabled", false));
        login("7007");
        idle(500);
        assertNull(find(AssistView.class));
    }

    @Test
    public void leavingLockWaitShowsTheIdleIconAgain() throws Exception {
        login("7008");
        AssistView ball = ball();
        // The first long press enters the lock wait; the second leaves it for idle.
        press(ball);
        press(ball);
        assertTrue(SdkContext.getInstance().getAssistBallManager().getBallState() instanceof IdleState);
        ImageView logo = (ImageView) ball.findViewById(ResourceUtils.getId("pop_window_logo"));
        assertEquals(ResourceUtils.getDrawableId("m4399_ope_pop_logo"), shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hidingTheBallHidesTheOpenPrompts() throws Exception {
        login("7009");
        ball();
        // The login brings up at least one prompt with the ball.
        AssistPopView prompt = find(AssistPopView.class);
        assertNotNull(prompt);
        SdkContext.getInstance().getAssistBallManager().hideAssist();
        assertEquals(View.GONE, prompt.getVisibility());
        SdkContext.getInstance().getAssistBallManager().showAssist();
        assertEquals(View.VISIBLE, prompt.getVisibility());
    }

    // ---- the screen: windows and touches, as the device makes them

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Each round runs 100 ms of looper time and sleeps 25 ms: up to 20 s of looper time
            // before the test fails.
            idle(100);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("waited in vain for " + what);
    }

    private static String string(String name) {
        return ResourceUtils.getString(name);
    }

    private AssistView ball() throws InterruptedException {
        // A size above 0 means the ball has been laid out, not merely added.
        waitFor("the ball", () -> find(AssistView.class) != null && find(AssistView.class).getSize() > 0);
        return find(AssistView.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Class<T> type) {
        try {
            // The platform's list of every view added to a window.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // Iterates over a copy, because windows can be added or removed during the loop; views
            // that are no longer attached are skipped.
            for (View v : new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)))) {
                if (type.isInstance(v) && v.isAttachedToWindow()) {
                    return (T) v;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View view(String id) {
        // Searches prompts only, and only a visible prompt counts.
        for (Class<? extends View> type : new Class[] {AssistPopView.class}) {
            View pop = find(type);
            if (pop != null && pop.getVisibility() == View.VISIBLE) {
                return pop.findViewById(ResourceUtils.getId(id));
            }
        }
        return null;
    }

    private static String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static int[] centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The centre in screen coordinates.
        return new int[] {at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    /** A finger on the view's centre that moves (dx, dy) in steps and lifts. */
    private static void touch(View v, int dx, int dy, int steps) {
        int[] at = centre(v);
        long down = SystemClock.uptimeMillis();
        send(v, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int i = 1; i <= steps; i++) {
            idle(16);
            // Integer steps: with dx = 3 over 2 steps, the finger is at +1 and then +3.
            send(v, down, MotionEvent.ACTION_MOVE, at[0] + dx * i / steps, at[1] + dy * i / steps);
        }
        idle(16);
        send(v, down, MotionEvent.ACTION_UP, at[0] + dx, at[1] + dy);
        // Lets the handling of the lift run before the caller checks.
        idle(50);
    }

    private static void press(View v) {
        int[] at = centre(v);
        long down = SystemClock.uptimeMillis();
        send(v, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // 100 ms past the long-press timeout, so the press counts as long.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        send(v, down, MotionEvent.ACTION_UP, at[0], at[1]);
        idle(50);
    }

    private static void send(View v, long down, int action, int rawX, int rawY) {
        int[] origin = new int[2];
        v.getLocationOnScreen(origin);
        // The event is built at screen coordinates, then shifted so that x and y are relative to
        // the view while the raw coordinates keep the screen position, as the device delivers
        // them.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        e.offsetLocation(-origin[0], -origin[1]);
        v.dispatchTouchEvent(e);
    }
}
