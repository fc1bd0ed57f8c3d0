/*
 * Stand-in for the device: the README's start command runs the app under Robolectric with this.
 * It starts the application and the launcher activity that the manifest names, follows each
 * activity started, then takes one command a line from standard input and, after running the
 * main looper, prints what came back: engine and Lua calls, toasts, dialogs, activities started
 * and the visible texts of the top window that takes keys (and of the floating windows above it).
 * The device's servers (Servers) start with it.
 */
package device;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class Device {

    private Device() {
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("device failed: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device's run: one Robolectric "test" that reads commands until standard input ends. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        /** The device settings of the device package that the README documents: all an engine call reaches there. */
        private static final List<String> SETTINGS = Arrays.asList("device.Sim.set", "device.ChannelServer.requireCaptcha",
                "device.ChannelServer.requireRealName", "device.PayPages.fail");
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        /** An activity started for a result that no activity of the app handles: who asked, and the request. */
        private Activity resultRequester;
        private Intent resultRequest;
        /** The last activity started for a result: who asked, and the request. */
        private Object[] lastRequest;
        /** Activities started for a result: who asked, and with which request. */
        private final Map<Activity, Object[]> pending = new HashMap<>();
        private int toastsSeen;
        private Dialog dialogSeen;
        private String lastScreen = "";

        @Test
        public void run() throws Exception {
            Servers.startAll();
            Application app = RuntimeEnvironment.getApplication();
            // what a device grants at install time: the manifest's normal permissions
            shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WAKE_LOCK,
                    Manifest.permission.VIBRATE, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.BROADCAST_STICKY,
                    Manifest.permission.KILL_BACKGROUND_PROCESSES, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
            System.out.println("started: " + app.getClass().getName());
            // every device has an Android ID
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4086");
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            }
            start(launch);
            settle(3000);
            report();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    command(line);
                } catch (Throwable t) {
                    Throwable cause = t.getCause() != null && t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                    System.out.println("error: " + cause);
                }
                settle(1500);
                report();
            }
            System.out.println("end of input");
        }

        private void command(String line) throws Exception {
            String[] words = line.split(" ", 2);
            String verb = words[0];
            String rest = words.length > 1 ? words[1] : "";
            switch (verb) {
                case "tap": {
                    if (!tapLink(rest)) {
                        click(find(rest), rest);
                    }
                    break;
                }
                case "type": {
                    String[] p = rest.split(" ", 2);
                    View v = find(p[0]);
                    if (!(v instanceof TextView) || ((TextView) v).getKeyListener() == null) {
                        System.out.println("not editable: " + p[0]);
                    } else if (!v.isEnabled()) {
                        System.out.println("disabled: " + p[0]);
                    } else {
                        ((TextView) v).setText(p.length > 1 ? p[1] : "");
                    }
                    break;
                }
                case "back":
                    back();
                    break;
                case "web":
                    web(rest.trim());
                    break;
                case "js":
                    js(rest);
                    break;
                case "result":
                    result(rest);
                    break;
                case "screen":
                    screen(rest.trim());
                    break;
                case "drag": {
                    String[] p = rest.split(" ");
                    drag(find(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]));
                    break;
                }
                case "press":
                    press(find(rest.trim()));
                    break;
                case "wait": {
                    // device time and real time pass together, for background work that sleeps
                    for (long t = Long.parseLong(rest.trim()); t > 0; t -= 50) {
                        idle(50);
                        followActivities();
                        Thread.sleep(50);
                    }
                    break;
                }
                default:
                    engineCall(verb, words.length > 1 ? rest : null);
            }
        }

        /** CLASS.METHOD [ARG]: the engine calls a public static Java method, as its bridge does. */
        private void engineCall(String target, String arg) throws Exception {
            if (target.startsWith("device.") && !SETTINGS.contains(target)) {
                System.out.println("no such engine call: " + target);
                return;
            }
            int dot = target.lastIndexOf('.');
            Class<?> cls = Class.forName(target.substring(0, dot));
            String name = target.substring(dot + 1);
            for (Method m : cls.getMethods()) {
                if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                Object out;
                if (arg != null && m.getParameterCount() == 1 && m.getParameterTypes()[0] == String.class) {
                    out = m.invoke(null, arg);
                } else if (arg == null && m.getParameterCount() == 0) {
                    out = m.invoke(null);
                } else {
                    continue;
                }
                if (m.getReturnType() != void.class) {
                    System.out.println("returned: " + out);
                }
                return;
            }
            throw new NoSuchMethodException(target + (arg == null ? "()" : "(String)"));
        }

        // ---- activities -------------------------------------------------------------------

        private void start(Intent intent) {
            Application app = RuntimeEnvironment.getApplication();
            Class<? extends Activity> cls = activityClass(app, intent);
            boolean forResult = lastRequest != null && intent.filterEquals((Intent) lastRequest[1]);
            if (cls == null) {
                if (forResult) {
                    // no activity of the app answers it: the `result` command does
                    resultRequester = (Activity) lastRequest[0];
                    resultRequest = (Intent) lastRequest[1];
                }
                return;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
            if (forResult) {
                pending.put(controller.get(), lastRequest);
            }
        }

        @SuppressWarnings("unchecked")
        private Class<? extends Activity> activityClass(Application app, Intent intent) {
            ComponentName component = intent.getComponent();
            String name = null;
            if (component != null) {
                name = component.getClassName();
            } else {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                    name = info.activityInfo.name;
                }
            }
            if (name == null) {
                return null;
            }
            try {
                return (Class<? extends Activity>) Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println("no such activity class: " + name);
                return null;
            }
        }

        private Activity top() {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (!a.isFinishing() && !a.isDestroyed()) {
                    return a;
                }
            }
            return null;
        }

        /** Follows started and finished activities until nothing changes. */
        private boolean followActivities() throws ReflectiveOperationException {
            boolean changed = false;
            Application app = RuntimeEnvironment.getApplication();
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                ShadowActivity.IntentForResult forResult = shadowOf(a).getNextStartedActivityForResult();
                if (forResult != null && forResult.requestCode >= 0) {
                    lastRequest = new Object[] {requester(a), forResult.intent};
                    System.out.println("activity for result " + forResult.requestCode + ": " + describe(forResult.intent));
                }
            }
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("activity: " + describe(next));
                changed = true;
                start(next);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    System.out.println("finished: " + c.get().getClass().getName());
                    Object[] asked = pending.remove(c.get());
                    if (asked != null) {
                        // the activity's result goes back to the one that asked for it
                        ShadowActivity done = shadowOf(c.get());
                        shadowOf((Activity) asked[0]).receiveResult((Intent) asked[1], done.getResultCode(), done.getResultIntent());
                        System.out.println("result " + done.getResultCode() + " to " + asked[0].getClass().getName());
                    }
                    boolean wasTop = i == stack.size() - 1;
                    c.pause().stop().destroy();
                    stack.remove(i);
                    changed = true;
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
            }
            return changed;
        }

        /**
         * The activity that asked for a result: Activity.startActivityForResult marks it
         * (mStartedActivity, which a device clears on resume and Robolectric never does); failing
         * that, fallback.
         */
        private Activity requester(Activity fallback) throws ReflectiveOperationException {
            Field asked = Activity.class.getDeclaredField("mStartedActivity");
            asked.setAccessible(true);
            for (ActivityController<? extends Activity> c : stack) {
                if (asked.getBoolean(c.get())) {
                    asked.setBoolean(c.get(), false);
                    return c.get();
                }
            }
            return fallback;
        }

        private static String describe(Intent intent) {
            StringBuilder sb = new StringBuilder();
            if (intent.getComponent() != null) {
                sb.append(intent.getComponent().getClassName());
            }
            if (intent.getAction() != null) {
                sb.append(sb.length() > 0 ? " " : "").append(intent.getAction());
            }
            if (intent.getData() != null) {
                sb.append(' ').append(intent.getData());
            }
            if (intent.getExtras() != null) {
                sb.append(' ').append(new ArrayList<>(intent.getExtras().keySet()));
            }
            return sb.toString();
        }

        private void result(String rest) {
            if (resultRequester == null) {
                throw new IllegalStateException("no activity was started for a result");
            }
            String[] p = rest.trim().split(" ");
            int code = Integer.parseInt(p[0]);
            Intent data = new Intent();
            for (int i = 1; i < p.length; i++) {
                int eq = p[i].indexOf('=');
                String key = p[i].substring(0, eq);
                String value = p[i].substring(eq + 1);
                if (key.equals("data")) {
                    data.setData(Uri.parse(value));
                } else {
                    data.putExtra(key, value);
                }
            }
            shadowOf(resultRequester).receiveResult(resultRequest, code, data);
            resultRequester = null;
        }

        // ---- windows and views ------------------------------------------------------------

        /** Every window's root view, the top one last. */
        @SuppressWarnings("unchecked")
        private static List<View> windows() {
            try {
                Class<?> global = Class.forName("android.view.WindowManagerGlobal");
                Object instance = global.getMethod("getInstance").invoke(null);
                Field views = global.getDeclaredField("mViews");
                views.setAccessible(true);
                List<View> out = new ArrayList<>();
                for (View v : (List<View>) views.get(instance)) {
                    if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow()) {
                        out.add(v);
                    }
                }
                return out;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private static int flags(View root) {
            ViewGroup.LayoutParams p = root.getLayoutParams();
            return p instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) p).flags : 0;
        }

        /** The top window that takes key focus (floating windows made not focusable take no key). */
        private View topWindow() {
            List<View> all = windows();
            for (int i = all.size() - 1; i >= 0; i--) {
                if ((flags(all.get(i)) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                    return all.get(i);
                }
            }
            return null;
        }

        /** The windows a touch reaches, the top one first: down to the first touch-modal one. */
        private static List<View> touchWindows() {
            List<View> all = windows();
            List<View> out = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0; i--) {
                int flags = flags(all.get(i));
                if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
                    continue;
                }
                out.add(all.get(i));
                if ((flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) {
                    break;
                }
            }
            return out;
        }

        /** The view with that id name, or failing that that text, in the top window first. */
        private View find(String name) {
            for (View root : touchWindows()) {
                View v = findIn(root, name, true);
                if (v == null) {
                    v = findIn(root, name, false);
                }
                if (v != null) {
                    return v;
                }
            }
            throw new IllegalArgumentException("no view named " + name);
        }

        /** Taps a link (a clickable span) whose text is name, in the top window first. */
        private boolean tapLink(String name) {
            for (View root : touchWindows()) {
                if (tapLinkIn(root, name)) {
                    return true;
                }
            }
            return false;
        }

        private static boolean tapLinkIn(View v, String name) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
                Spanned text = (Spanned) ((TextView) v).getText();
                for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                    if (name.contentEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) {
                        if (v.isEnabled()) {
                            span.onClick(v);
                        } else {
                            System.out.println("disabled: " + name);
                        }
                        return true;
                    }
                }
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = g.getChildCount() - 1; i >= 0; i--) {
                    if (tapLinkIn(g.getChildAt(i), name)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private static View findIn(View v, String name, boolean byId) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (byId) {
                if (v.getId() != View.NO_ID) {
                    try {
                        if (name.equals(v.getResources().getResourceEntryName(v.getId()))) {
                            return v;
                        }
                    } catch (RuntimeException ignored) {
                        // an id without a name
                    }
                }
            } else if (v instanceof TextView && name.contentEquals(((TextView) v).getText())) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = g.getChildCount() - 1; i >= 0; i--) {
                    View found = findIn(g.getChildAt(i), name, byId);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private void click(View v, String name) {
            View target = v;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            if (!target.isEnabled()) {
                System.out.println("disabled: " + name);
                return;
            }
            for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
                View parent = (View) child.getParent();
                if (parent instanceof AdapterView && !(v.isClickable() && v != child)) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int position = list.getPositionForView(child);
                    list.performItemClick(child, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            if (target.isClickable()) {
                target.performClick();
            } else {
                // a view that reads the touches themselves (the floating ball) gets a real tap
                drag(v, 0, 0);
            }
        }

        /**
         * An activity here gets onBackPressed directly. On a device the back key first goes
         * through the activity's dispatchKeyEvent and onKeyDown, so an activity's own key handlers
         * never see it in this stub. Dialogs and bare windows do get the key events.
         */
        private void back() throws Exception {
            View root = topWindow();
            Object callback = null;
            if (root != null) {
                try {
                    Field window = root.getClass().getDeclaredField("mWindow");
                    window.setAccessible(true);
                    Object w = window.get(root);
                    callback = w == null ? null : w.getClass().getMethod("getCallback").invoke(w);
                } catch (NoSuchFieldException e) {
                    callback = null;
                }
            }
            if (callback instanceof Dialog) {
                // the back key, as a device sends it: a dialog's key listener sees it first
                ((Dialog) callback).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                ((Dialog) callback).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (callback instanceof Activity) {
                ((Activity) callback).onBackPressed();
            } else if (root != null) {
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (top() != null) {
                top().onBackPressed();
            }
        }

        private static WebView findWebView(View v) {
            // a page may keep its WebView hidden until a load finishes, which Robolectric never
            // reports, so hidden WebViews count too
            if (v instanceof WebView) {
                return (WebView) v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    WebView w = findWebView(g.getChildAt(i));
                    if (w != null) {
                        return w;
                    }
                }
            }
            return null;
        }

        private WebView topWebView() {
            List<View> all = windows();
            for (int i = all.size() - 1; i >= 0; i--) {
                WebView w = findWebView(all.get(i));
                if (w != null) {
                    return w;
                }
            }
            throw new IllegalStateException("no WebView on screen");
        }

        /** Leads the WebView on top to url as the page would: its WebViewClient sees the load. */
        private void web(final String url) {
            WebView view = topWebView();
            WebViewClient client = shadowOf(view).getWebViewClient();
            if (client == null) {
                view.loadUrl(url);
                return;
            }
            WebResourceRequest request = new WebResourceRequest() {
                @Override
                public Uri getUrl() {
                    return Uri.parse(url);
                }

                @Override
                public boolean isForMainFrame() {
                    return true;
                }

                @Override
                public boolean isRedirect() {
                    return false;
                }

                @Override
                public boolean hasGesture() {
                    return true;
                }

                @Override
                public String getMethod() {
                    return "GET";
                }

                @Override
                public Map<String, String> getRequestHeaders() {
                    return new HashMap<>();
                }
            };
            if (client.shouldOverrideUrlLoading(view, request)) {
                System.out.println("web: the page's client took " + url);
                return;
            }
            view.loadUrl(url);
            client.onPageStarted(view, url, null);
            client.onPageFinished(view, url);
            System.out.println("web: loaded " + url);
        }

        /** js OBJECT.METHOD [ARG]: calls a method the page's JavaScript interface OBJECT offers. */
        private void js(String rest) throws Exception {
            String[] p = rest.split(" ", 2);
            int dot = p[0].indexOf('.');
            String objectName = p[0].substring(0, dot);
            String method = p[0].substring(dot + 1);
            Object target = shadowOf(topWebView()).getJavascriptInterface(objectName);
            if (target == null) {
                throw new IllegalStateException("the page has no JavaScript interface " + objectName);
            }
            for (Method m : target.getClass().getMethods()) {
                if (!m.getName().equals(method)) {
                    continue;
                }
                Object out;
                if (m.getParameterCount() == 0) {
                    out = m.invoke(target);
                } else if (m.getParameterCount() == 1 && p.length > 1) {
                    Class<?> type = m.getParameterTypes()[0];
                    Object arg = type == int.class ? Integer.parseInt(p[1])
                            : type == boolean.class ? Boolean.parseBoolean(p[1]) : p[1];
                    out = m.invoke(target, arg);
                } else {
                    continue;
                }
                if (m.getReturnType() != void.class) {
                    System.out.println("returned: " + out);
                }
                return;
            }
            throw new NoSuchMethodException(p[0]);
        }

        private void screen(String file) throws Exception {
            View root = topWindow();
            if (root == null) {
                throw new IllegalStateException("no window");
            }
            int w = Math.max(1, root.getWidth());
            int h = Math.max(1, root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: wrote " + file + " (" + w + "x" + h + ")");
        }

        // ---- touches ----------------------------------------------------------------------

        private static MotionEvent event(long down, int action, float rawX, float rawY, int[] origin) {
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
            e.offsetLocation(-origin[0], -origin[1]);
            return e;
        }

        private void drag(View v, float dx, float dy) {
            int[] origin = new int[2];
            v.getLocationOnScreen(origin);
            float x = origin[0] + v.getWidth() / 2f;
            float y = origin[1] + v.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y, origin));
            int steps = 10;
            for (int i = 1; i <= steps; i++) {
                idle(16);
                v.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, origin));
            }
            idle(16);
            v.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x + dx, y + dy, origin));
        }

        private void press(View v) {
            int[] origin = new int[2];
            v.getLocationOnScreen(origin);
            float x = origin[0] + v.getWidth() / 2f;
            float y = origin[1] + v.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y, origin));
            idle(ViewConfiguration.getLongPressTimeout() + 100);
            v.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x, y, origin));
        }

        // ---- time and output --------------------------------------------------------------

        private static void idle(long millis) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }

        /**
         * Runs the main looper with its clock moving on, waiting for the replies of background
         * work (network answers...), for at least millis of device time.
         */
        private void settle(long millis) throws Exception {
            long deviceTime = 0;
            long quiet = 0;
            long realStart = System.currentTimeMillis();
            while (deviceTime < millis || (quiet < 300 && System.currentTimeMillis() - realStart < 8000)) {
                boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
                idle(50);
                deviceTime += 50;
                busy |= followActivities();
                quiet = busy ? 0 : quiet + 50;
                Thread.sleep(10);
            }
        }

        private void report() {
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (int i = toastsSeen; i < toasts.size(); i++) {
                System.out.println("toast: " + text(toasts.get(i)));
            }
            toastsSeen = toasts.size();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
                dialogSeen = dialog;
                StringBuilder sb = new StringBuilder("dialog:");
                if (dialog instanceof android.app.AlertDialog) {
                    ShadowAlertDialog s = shadowOf((android.app.AlertDialog) dialog);
                    sb.append(" title=").append(s.getTitle()).append(" message=").append(s.getMessage());
                    for (int which : new int[] {Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_NEUTRAL}) {
                        View b = ((android.app.AlertDialog) dialog).getButton(which);
                        if (b instanceof TextView && b.getVisibility() == View.VISIBLE) {
                            sb.append(" [").append(((TextView) b).getText()).append(']');
                        }
                    }
                } else {
                    sb.append(' ').append(dialog.getClass().getName());
                }
                System.out.println(sb);
            }
            List<View> all = windows();
            View root = topWindow();
            if (root != null) {
                StringBuilder texts = new StringBuilder();
                // the window that takes the keys, and the floating windows above it
                for (int i = all.indexOf(root); i < all.size(); i++) {
                    collectTexts(all.get(i), texts);
                }
                String screen = texts.toString();
                if (!screen.equals(lastScreen)) {
                    System.out.println("screen: " + screen);
                    lastScreen = screen;
                }
            }
        }

        private static String text(Toast toast) {
            View v = toast.getView();
            if (v != null) {
                StringBuilder sb = new StringBuilder();
                collectTexts(v, sb);
                return sb.toString();
            }
            try {
                Field text = shadowOf(toast).getClass().getDeclaredField("text");
                text.setAccessible(true);
                return String.valueOf(text.get(shadowOf(toast)));
            } catch (ReflectiveOperationException e) {
                return String.valueOf(e);
            }
        }

        private static void collectTexts(View v, StringBuilder into) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (v instanceof TextView) {
                CharSequence t = ((TextView) v).getText();
                if (t != null && t.length() > 0) {
                    into.append(into.length() > 0 ? " | " : "").append(t);
                }
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    collectTexts(g.getChildAt(i), into);
                }
            }
        }
    }
}
