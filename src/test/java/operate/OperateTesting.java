package operate;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.lz.wcdzz.QuickSDKH;
import com.lz.wcdzz.wcdzz;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

import cn.m4399.operate.stats.SdkContext;
import device.Engine;
import device.OperateServer;
import device.Servers;

/** Shared steps of the operate SDK's account tests: a game activity, the SDK and its server. */
public final class OperateTesting {
    /** What the global listener and the login listener heard, in order. */
    public static final List<String> heard = new ArrayList<>();

    private OperateTesting() {
    }

    /**
     * The game started as the splash starts it, on the manifest's channel m4399, with the servers
     * emptied and, unless stored is null, that account's session stored on the device: QuickSDKH's
     * init reaches OperateCenter through the channel plug-in, whose start ends in the game's
     * automatic login. The engine's earlier calls are forgotten.
     */
    public static wcdzz startGame(String stored) throws Exception {
        Servers.startAll();
        OperateServer.reset();
        heard.clear();
        // The servers are emptied and heard is cleared before init, so nothing from an earlier
        // test leaks in.
        SdkContext.getInstance().init(RuntimeEnvironment.getApplication());
        if (stored != null) {
            storedAccount(stored);
        }
        return launch();
    }

    /** The game's activity (re)started, as on the next start of the app: nobody is logged in yet. */
    public static wcdzz launch() throws Exception {
        // QuickSDKH keeps its login flag in a static field that outlives the activity. It is
        // cleared by reflection so each launch starts logged out.
        Field isLogin = QuickSDKH.class.getDeclaredField("isLogin");
        isLogin.setAccessible(true);
        isLogin.set(null, false);
        SdkContext.getInstance().setLoggedIn(false);
        // Drops the engine calls made so far.
        Engine.take();
        wcdzz game = Robolectric.buildActivity(wcdzz.class).setup().get();
        // Runs the work posted during setup, which includes the automatic login.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** The engine calls the bridge, as Lua does: QuickSDKH.SetSDKInfo with {"type":N}. */
    public static void engine(int type) {
        QuickSDKH.SetSDKInfo("{\"type\":" + type + "}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the engine's next call of the bridge's native side; returns its JSON. */
    public static JSONObject engineGets() throws InterruptedException, JSONException {
        List<String> calls = new ArrayList<>();
        // Engine.take drains its queue, so calls must keep everything taken. The single |
        // evaluates both sides, and the wait ends once anything has arrived.
        await(() -> calls.addAll(Engine.take()) | !calls.isEmpty());
        String call = calls.get(0);
        // Only the text after the first space is parsed as JSON.
        return new JSONObject(call.substring(call.indexOf(' ') + 1));
    }

    /** The servers started and emptied, the SDK configured, and a game activity on screen. */
    public static Activity game() {
        Servers.startAll();
        OperateServer.reset();
        heard.clear();
        // 40027 is the game key the device report is expected to carry.
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(RuntimeEnvironment.getApplication())
                .setGameKey("40027").build());
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** OperateCenter started on the game, as the channel plug-in starts it. */
    public static void init(Activity game) throws InterruptedException {
        // Counted before init because heard may already hold entries; the wait ends at the first
        // new one.
        final int before = heard.size();
        OperateCenter.getInstance().init(game, new OperateCenter.OnInitGloabListener() {
            @Override
            public void onInitFinished(boolean isLogin, User user) {
                heard.add("init " + isLogin + " " + user.getName());
            }

            @Override
            public void onUserAccountLogout(boolean fromUserCenter) {
                heard.add("logout " + fromUserCenter);
            }

            @Override
            public void onSwitchUserAccountFinished(boolean fromUserCenter, User user) {
                heard.add("switch " + user.getName());
            }
        });
        await(() -> heard.size() > before);
    }

    public static OperateCenter.OnLoginFinishedListener loginListener() {
        return (success, code, user) -> heard.add("login " + success + " " + code + " " + user.getName());
    }

    /** An account that has logged in before: its session is stored on the device. */
    public static void storedAccount(String name) throws Exception {
        // The test server issues a state for the name, which is stored as if from an earlier
        // login. loggedIn false makes it a stored session rather than a current one.
        String state = OperateServer.signIn(name);
        SdkContext.getInstance().getAccountInfo().applyLogin(new org.json.JSONObject()
                .put("username", name).put("uid", "1").put("state", state));
        SdkContext.getInstance().setLoggedIn(false);
    }

    /** Runs the main looper until done holds (the server answers on its own threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // counted, not timed: this class's clock is the device's, which stands still here
        for (int waited = 0; !done.getAsBoolean(); waited++) {
            // 500 rounds of about 20 ms each, roughly ten seconds of real time.
            if (waited == 500) {
                fail("timed out; heard " + heard + ", server got " + OperateServer.log);
            }
            // Runs the callbacks that server threads posted, then sleeps so those threads can make
            // progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until the HTTP client's thread pools run no request, then runs the main looper. */
    public static void settle() throws InterruptedException {
        // a request just handed to a pool may not show yet: idle twice in a row, 20 ms apart
        for (int idle = 0, naps = 0; idle < 2; naps++) {
            if (naps == 500) {
                fail("requests still running");
            }
            Thread.sleep(20);
            // Any busy sighting restarts the count.
            idle = busy() ? 0 : idle + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            String stack = Arrays.toString(t.getValue());
            // && binds tighter than ||: either an AsyncHttpRequest is running on some thread, or a
            // "pool-" thread is runnable or is not parked waiting for a task.
            if (stack.contains("com.loopj.android.http.AsyncHttpRequest.run") || t.getKey().getName().startsWith("pool-")
                    && (!stack.contains("ThreadPoolExecutor.getTask") || t.getKey().getState() == Thread.State.RUNNABLE)) {
                return true;
            }
        }
        return false;
    }

    /** The activity of the next intent started, waited for and brought up. */
    public static <T extends Activity> T started(Class<T> type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes intents, so the ones for other activities are skipped
        // for good.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && type.getName().equals(next[0].getComponent().getClassName()));
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The page leads its WebView to url, as a link or a redirect would. */
    public static void web(Activity page, String url) {
        WebView view = findWebView(page.getWindow().getDecorView());
        // Calls the client's hook the way the WebView would on navigation; the URL itself is never
        // loaded.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * Searches depth first and returns the first WebView found, or null if there is none.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
