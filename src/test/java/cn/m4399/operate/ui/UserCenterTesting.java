package cn.m4399.operate.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.control.accountcenter.AccountCenterManager;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.recharge.utils.common.ResourceUtils;
import device.OperateServer;
import device.Servers;

/** Shared steps of the user-center tests: a game with a logged-in player, and waiting on pages. */
public final class UserCenterTesting {
    /**
     * Set by the listener installed in start, so a test can see that a logout reached the game.
     */
    public static boolean loggedOut;
    private UserCenterTesting() {
    }

    /** The SDK set up for a game whose config turns sharing on, on the game's activity. */
    public static Activity start() throws Exception {
        // Servers first, so the SDK's requests made during setup have something to answer.
        Servers.startAll();
        loggedOut = false;
        // statics outlive a test in Robolectric's sandbox: bind the SDK to this test's application
        Field field = SdkContext.class.getDeclaredField("appContext");
        field.setAccessible(true);
        // With appContext cleared and the account dropped, no context or player of an earlier test
        // is carried over.
        field.set(SdkContext.getInstance(), null);
        SdkContext.getInstance().setAccountInfo(null);
        // Reset so that no page counts as already loaded from an earlier test.
        Field page = CustomWebFragment.class.getDeclaredField("sPageLoaded");
        page.setAccessible(true);
        page.set(null, false);
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(RuntimeEnvironment.getApplication())
                .setGameKey("test").build());
        SdkContext.getInstance().getGameConfig().update(new JSONObject().put("game_id", "12").put("share", true)
                .put("service", true).put("service_qq", "10000"));
        // the game's global listener, which the game hands in at init
        Field listener = OperateCenter.class.getDeclaredField("initListener");
        listener.setAccessible(true);
        // The listener records logouts and ignores the other calls.
        listener.set(OperateCenter.getInstance(), new OperateCenter.OnInitGloabListener() {
            public void onInitFinished(boolean isLogin, cn.m4399.operate.User userInfo) {
            }

            public void onUserAccountLogout(boolean fromUserCenter) {
                loggedOut = true;
            }

            public void onSwitchUserAccountFinished(boolean fromUserCenter, cn.m4399.operate.User userInfo) {
            }
        });
        // A plain Activity stands in as the game's own.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** NAME signs in on the server, and the SDK takes the account as a login reports it. */
    public static String login(String name) throws Exception {
        String state = OperateServer.signIn(name);
        SdkContext.getInstance().getAccountInfo().parseFromJson(OperateServer.userOf(state));
        AccountCenterManager.setPendingLogout(true);
        SdkContext.getInstance().getStateObserver().onLogin();
        return state;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass points the intent at TYPE in the test's application, whatever target it
        // carried.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
        return controller.setup().get();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 200 rounds with a 25 ms sleep each: at least 5 s of waiting before the test fails.
        for (int i = 0; i < 200; i++) {
            // Runs what is queued, including answers other threads have posted since the last
            // round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("waited in vain for " + what);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Fragment page(FragmentActivity activity) {
        // The fragment currently in the activity's "framelayout" container.
        return activity.getSupportFragmentManager().findFragmentById(ResourceUtils.getId("framelayout"));
    }

    public static View view(Activity activity, String id) {
        return activity.findViewById(ResourceUtils.getId(id));
    }

    public static View view(View root, String id) {
        return root.findViewById(ResourceUtils.getId(id));
    }

    public static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The latest dialog of that type (other parts, such as the real-name form, show theirs too). */
    public static <T extends Dialog> T dialog(Class<T> type) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first. The list holds every dialog shown so far, so the result may since have
        // been dismissed; callers check isShowing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return type.cast(shown.get(i));
            }
        }
        // No dialog of that type has been shown.
        return null;
    }

    /** The content of the latest dialog that has a view of that id. */
    public static View dialogWith(String id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View content = shown.get(i).getWindow().getDecorView();
            if (view(content, id) != null) {
                return content;
            }
        }
        return null;
    }

    public static String string(String name) {
        return ResourceUtils.getString(name);
    }
}
