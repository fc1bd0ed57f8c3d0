package cn.m4399.operate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.m4399.operate.control.anti.AntiBase;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.utils.common.ResourceUtils;
import device.AntiServer;
import device.OperateServer;
import device.Servers;

/** Shared steps of the anti-addiction and real-name tests. */
public final class AntiTesting {
    private AntiTesting() {
    }

    /** The SDK set up with a game config, on a fresh activity, and the servers started. */
    public static Activity start() throws Exception {
        // Servers are reset so heartbeats and logs from earlier tests don't show in this one.
        Servers.startAll();
        AntiServer.reset();
        OperateServer.reset();
        // statics outlive a test in Robolectric's sandbox: bind the SDK to this test's application
        set(SdkContext.getInstance(), SdkContext.class, "appContext", null);
        set(null, AntiBase.class, "instance", null);
        SdkContext.getInstance().setShowUnderAgeTip(true);
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(
                org.robolectric.RuntimeEnvironment.getApplication()).setGameKey("test").build());
        // Heartbeats carry this game_id as gid, "12".
        SdkContext.getInstance().getGameConfig().update(new JSONObject().put("game_id", "12"));
        set(OperateCenter.getInstance(), OperateCenter.class, "initListener", new OperateCenter.OnInitGloabListener() {
            public void onInitFinished(boolean isLogin, User userInfo) {
            }

            public void onUserAccountLogout(boolean fromUserCenter) {
            }

            public void onSwitchUserAccountFinished(boolean fromUserCenter, User userInfo) {
            }
        });
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static void stop() {
        // logged out, as after a logout: nothing the login started keeps running into the next test
        SdkContext.getInstance().getSession().clearLocal();
        // These are the properties tests set; clearing them keeps one test's limits out of the
        // next.
        for (String key : new String[]{"anti.limit.seconds", "anti.countdown.seconds", "anti.interval.seconds"}) {
            System.clearProperty(key);
        }
    }

    /** An account logs in (idcard state 0: no ID, 1: a minor's, 3: an adult's), as a login reports it. */
    public static void login(String uid, int idcardState) throws Exception {
        // The state is what the local operate server's sign-in gives for "user" plus the uid.
        SdkContext.getInstance().getAccountInfo().parseLogin(new JSONObject()
                .put("uid", uid).put("state", OperateServer.signIn("user" + uid)).put("idcard_state", idcardState));
        // The observer is told of the login as a real login would tell it; this starts the
        // anti-addiction work.
        SdkContext.getInstance().getStateObserver().onLogin();
    }

    /** Runs the main looper until done holds (the local server answers on its own threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // the sandbox's clocks stand still while the looper idles: count the 20 ms naps instead
        for (int naps = 0; !done.getAsBoolean(); naps++) {
            // 3000 naps of 20 ms give about a minute of real time.
            if (naps > 3000) {
                fail("timed out");
            }
            // Posted work runs before done is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets seconds of the device's clock pass. */
    public static void pass(int seconds) {
        // The sandbox clock moves by that many seconds, and tasks due in that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The text view with that id name in any window, the top one first; null if none. */
    public static TextView view(String idName) {
        return (TextView) anyView(idName);
    }

    /** The view with that id name in any window, the top one first; null if none. */
    @SuppressWarnings("unchecked")
    public static View anyView(String idName) {
        List<View> roots;
        try {
            // WindowManagerGlobal is hidden API, so its window roots are read by reflection. The
            // list is copied so windows opened meanwhile don't disturb the loop.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            roots = new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The last root was added last, so it is the top window.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(ResourceUtils.getId(idName));
            // isShown skips views in a root that exist but are hidden.
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** The last dialog of that type shown and still showing; null if none. */
    public static <T extends Dialog> T shown(Class<T> type) {
        // The shown dialogs are in show order, so walking back finds the newest first.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** The ID-card binds the operate server has received, as "path {params}". */
    public static List<String> binds() {
        List<String> binds = new ArrayList<>();
        // The log is copied because the server adds to it on its own threads.
        for (String request : new ArrayList<>(OperateServer.log)) {
            if (request.startsWith("/user/bind_id_card")) {
                binds.add(request);
            }
        }
        return binds;
    }

    /** Clicks the first clickable span of a text view, as a tap on it would. */
    public static void clickSpan(TextView view) {
        ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class)[0].onClick(view);
    }

    /** A valid resident ID number of someone born on that day. */
    public static String id(LocalDate birth) {
        return id(birth.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    /** An ID number with a right check character around a birth date written yyyyMMdd. */
    public static String id(String birth) {
        // 6 digits, then the 8-digit birth date, then "123" make the 17 digits the check is worked
        // from. A birth date not 8 digits long gives a wrong length.
        String body = "110101" + birth + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // Example: for 20000101 the weighted sum is 65, and 65 % 11 = 10, giving
        // "110101200001011232". A remainder of 2 gives 'X'.
        return body + "10X98765432".charAt(sum % 11);
    }

    private static void set(Object target, Class<?> type, String field, Object value) throws Exception {
        // getDeclaredField finds only fields declared on type itself, not inherited ones.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
