package cn.m4399.recharge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.order.OrderManager;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.ResourceUtils;
import device.OperateServer;
import device.PayServer;
import device.Servers;

/** Shared steps of the recharge tests: a logged-in game, its recharge and how it ended. */
final class RechargeTesting {
    /** How the last recharge ended: null while it runs, else {success, code, message}. */
    static Object[] ended;

    /**
     * Only static steps; never instantiated.
     */
    private RechargeTesting() {
    }

    /** The SDK set up and logged in as name on a fresh game activity, the servers started. */
    static Activity start(String name) throws Exception {
        Servers.startAll();
        PayServer.reset();
        // Cleared so an end left from an earlier test is not taken for this one.
        ended = null;
        // The SDK's cached context, order manager and recharge helper are cleared by reflection.
        // Each test then builds them again against its own application and servers.
        Field appContext = SdkContext.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(SdkContext.getInstance(), null);
        Field orders = OrderManager.class.getDeclaredField("sInstance");
        orders.setAccessible(true);
        orders.set(null, null);
        Field helper = OperateCenter.class.getDeclaredField("rechargeHelper");
        helper.setAccessible(true);
        helper.set(OperateCenter.getInstance(), null);
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(RuntimeEnvironment.getApplication())
                .setGameKey("test").build());
        // The game id is set before the login that the account parses.
        SdkContext.getInstance().getGameConfig().update(new JSONObject().put("game_id", "12"));
        SdkContext.getInstance().getAccountInfo().parseLogin(OperateServer.userOf(OperateServer.signIn(name)));
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The recharge page's controller, to close it as the system would. */
    static ActivityController<? extends Activity> page;

    /** The game asks for a recharge of money yuan; returns the recharge page once it opens. */
    static Activity recharge(Activity game, int money, String mark) throws InterruptedException {
        // Cleared before the call, so the await below can tell when this recharge ends.
        ended = null;
        OperateCenter.getInstance().recharge(game, money, mark, "gems", (success, code, message) ->
                ended = new Object[]{success, code, message});
        Intent[] next = new Intent[1];
        // This stops at whichever comes first: the page starting, or the recharge ending without
        // one, as when it is refused or the config fails.
        await(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null || ended != null);
        if (next[0] == null) {
            return null;
        }
        // page is only replaced when a page opens; a refused recharge leaves the earlier
        // controller in place.
        page = Robolectric.buildActivity(classOf(next[0]), next[0]).setup();
        return page.get();
    }

    /** The recharge page that from has opened, set up. */
    static Activity opened(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes each intent, so any other activity the game starts first
        // is skipped and dropped.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(RechargeActivity.class.getName()));
        page = Robolectric.buildActivity(classOf(next[0]), next[0]).setup();
        return page.get();
    }

    /** The user leaves the recharge page with back. */
    static void leave() {
        // Back first, as the user would; then the lifecycle runs down to destroy.
        page.get().onBackPressed();
        page.pause().stop().destroy();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent must name its component; an implicit one has none here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent of the chooser opened last, to answer it. */
    static Intent chooserIntent;

    /** Taps the view idName on the recharge page; returns the chooser it opens, set up. */
    static Activity openChooser(String idName) {
        view(page.get(), idName).performClick();
        // The intent is kept because chooserClosed answers the page with it.
        chooserIntent = shadowOf(page.get()).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(chooserIntent), chooserIntent).setup().get();
    }

    /** The chooser has closed: its result reaches the recharge page. */
    static void chooserClosed(Activity chooser) {
        // The chooser's result code and intent go to the page as if the chooser had finished; idle
        // then runs what the page posts in response.
        shadowOf(page.get()).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at position of a list, as the list shows it. */
    static View row(ListView list, int position) {
        // A fresh view each call, since convertView is null, not the list's on-screen child;
        // clicks go through list.performItemClick.
        return list.getAdapter().getView(position, null, list);
    }

    /** Runs the main looper until done holds (the local server answers on its own threads). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to about 500 tries of idle plus 20 ms, roughly 10 seconds, before failing.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 500) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String uid() {
        return SdkContext.getInstance().getUser().getUid();
    }

    static void pass(int seconds) {
        // This advances the looper's clock instead of sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static View view(Activity activity, String idName) {
        return activity.findViewById(ResourceUtils.getId(idName));
    }

    static String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }
}
