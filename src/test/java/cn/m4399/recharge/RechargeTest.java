package cn.m4399.recharge;

import static cn.m4399.recharge.RechargeTesting.ended;
import static cn.m4399.recharge.RechargeTesting.recharge;
import static cn.m4399.recharge.RechargeTesting.start;
import static cn.m4399.recharge.RechargeTesting.text;
import static cn.m4399.recharge.RechargeTesting.openChooser;
import static cn.m4399.recharge.RechargeTesting.chooserClosed;
import static cn.m4399.recharge.RechargeTesting.row;
import static cn.m4399.recharge.RechargeTesting.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.wcdzz.GameApplication;
import com.lz.wcdzz.QuickSDKH;
import com.lz.wcdzz.wcdzz;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.identity.PayConfig;
import app.order.OrderCallback;
import app.order.OrderManager;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.ResourceUtils;
import device.Engine;
import operate.OperateTesting;
import device.PayServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each test begins with start(), which resets the pay server, the order store and the SDK
 * singletons. The exception is lastPayer, which is static and so lasts across the tests of this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RechargeTest {
    /**
     * Uid of the user payWith last chose a channel for. For the same uid, payWith skips the
     * chooser and relies on the page keeping that channel.
     */
    private static String lastPayer;

    @Test
    public void channelChooserListsTheChannelsWithBadgesAndBalanceThenChoosesOne() throws Exception {
        // Each paying test signs in its own name, so its first payWith always opens the chooser.
        Activity game = start("p2002");
        // Balances are put after start, because start calls PayServer.reset().
        PayServer.BALANCES.put(RechargeTesting.uid(), 12);
        recharge(game, 6, "order2");
        Activity chooser = openChooser("choose_channel_view");
        ListView list = (ListView) view(chooser, "channel_lv");
        // The local server answers on its own threads, so the adapter is only set some time after
        // the chooser opens; await runs the main looper until it is.
        RechargeTesting.await(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
        View youbi = row(list, 0);
        // The 12 in the expected text is the balance put above.
        assertEquals("余额：12游币（可用）", ((TextView) youbi.findViewById(ResourceUtils.getId("item_remaind_money"))).getText().toString());
        assertEquals("推荐", label(list, 1));
        assertEquals("维护中", label(list, 3));
        // The first row shows a balance instead of a label, so its label view stays hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(ResourceUtils.getId("item_label")).getVisibility());

        // Choosing a row finishes the chooser at once; chooserClosed then hands its result to the
        // page, which shows the chosen channel.
        list.performItemClick(row(list, 1), 1, 0);
        assertTrue(chooser.isFinishing());
        chooserClosed(chooser);
        assertEquals("网银支付", text(RechargeTesting.page.get(), "main_channel"));
    }

    @Test
    public void backWithNoChannelAsksToPayWithTheDefault() throws Exception {
        Activity game = start("p2003");
        recharge(game, 6, "order3");
        Activity chooser = openChooser("choose_channel_view");
        RechargeTesting.await(() -> ((ListView) view(chooser, "channel_lv")).getAdapter() != null);
        // Back with no channel chosen does not close the chooser; it first shows a dialog.
        chooser.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(chooser.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The work of the positive button is posted to the main looper; idle runs it before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.isFinishing());
        chooserClosed(chooser);
        // Confirming the dialog picks the default channel for the page.
        assertEquals("游币支付", text(RechargeTesting.page.get(), "main_channel"));
    }

    @Test
    public void payCreatesAndSavesTheOrderAndAnUnpaidAnswerEndsUnpaid() throws Exception {
        Activity game = start("p2004");
        PayServer.BALANCES.put(RechargeTesting.uid(), 100);
        recharge(game, 6, "order4");
        payWith(0);
        // The order is saved locally as soon as it is created, before anything is known of its
        // payment.
        RechargeTesting.await(() -> OrderManager.getInstance().loadOrders().length == 1);
        String unpaid = PayServer.lastOrder();
        // This moves the main looper's clock 2 seconds ahead, so work posted with up to that delay
        // runs without a real wait.
        RechargeTesting.pass(2);
        RechargeTesting.await(() -> ended != null);
        // The order was never marked paid on the server, so the recharge ends unsuccessful with
        // 4000 and the saved order keeps state 0.
        assertEquals(false, ended[0]);
        assertEquals(4000, ended[1]);
        assertEquals(unpaid, OrderManager.getInstance().loadOrders()[0].getOrderId());
        assertEquals(0, OrderManager.getInstance().loadOrders()[0].getState());
    }

    @Test
    public void aRepeatedOrderMarkIsRejected() throws Exception {
        Activity game = start("p2005");
        PayServer.BALANCES.put(RechargeTesting.uid(), 100);
        recharge(game, 6, "order6");
        payWith(0);
        RechargeTesting.await(() -> OrderManager.getInstance().loadOrders().length == 1);
        RechargeTesting.pass(2);
        RechargeTesting.await(() -> ended != null);
        // This uses the same mark order6 as the first recharge; recharge clears ended, so the 4002
        // below belongs to this second pay.
        recharge(game, 6, "order6");
        payWith(0);
        RechargeTesting.await(() -> ended != null);
        assertEquals(4002, ended[1]);
    }

    @Test
    public void aServerErrorOnOrderCreationShowsItsMessageAndEndsUnpaid() throws Exception {
        Activity game = start("p2006");
        // No balance is put, so the server refuses to create the order.
        recharge(game, 6, "order7");
        payWith(0);
        RechargeTesting.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("游币余额不足", ShadowToast.getTextOfLatestToast());
        // The message shows, but the recharge only ends when the user leaves the page.
        assertEquals(null, ended);
        RechargeTesting.leave();
        assertEquals(false, ended[0]);
        assertEquals(6001, ended[1]);
    }

    @Test
    public void aPayConfigThatCannotLoadGivesItsMessageAndEndsUnpaid() throws Exception {
        Activity game = start("p2007");
        PayServer.down = true;
        // The server is down before the first recharge, so ended is set and recharge returns null
        // because no page ever opens.
        assertEquals(null, recharge(game, 6, "order8"));
        assertEquals(false, ended[0]);
        assertEquals(3008, ended[1]);
        assertEquals(ResourceUtils.getString("m4399_rec_result_access_rec_config_error"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponChooserShowsTheFittingCouponsAndPayLocksThenUnlocksIt() throws Exception {
        Activity game = start("p2008");
        PayServer.BALANCES.put(RechargeTesting.uid(), 100);
        Activity page = recharge(game, 30, "order9");
        // An amount of 30 showing 25 means a coupon worth 5 is already applied when the page
        // opens, with the original price shown beside it.
        assertEquals("25", text(page, "sum"));
        assertEquals(View.VISIBLE, view(page, "origin_money").getVisibility());

        Activity chooser = openChooser("ll_coupon_container");
        ListView list = (ListView) view(chooser, "coupon_lv");
        RechargeTesting.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Choosing no coupon brings back the full 30.
        view(chooser, "coupon_no_use_la").performClick();
        chooserClosed(chooser);
        assertEquals("30", text(page, "sum"));

        Activity again = openChooser("ll_coupon_container");
        ListView coupons = (ListView) view(again, "coupon_lv");
        RechargeTesting.await(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 1);
        // Tapping the one fitting coupon applies it again: 30 - 5 = 25.
        coupons.performItemClick(row(coupons, 0), 0, 0);
        chooserClosed(again);
        assertEquals("25", text(page, "sum"));

        payWith(0);
        // While the order is pending, its coupon is locked on the server.
        RechargeTesting.await(() -> !PayServer.COUPON_LOCKS.isEmpty());
        RechargeTesting.await(() -> OrderManager.getInstance().loadOrders().length == 1);
        RechargeTesting.pass(2);
        // The lock must be gone after the recharge ends unpaid.
        RechargeTesting.await(() -> ended != null && PayServer.COUPON_LOCKS.isEmpty());
        assertEquals(4000, ended[1]);
    }

    @Test
    public void helpGivesHotlineAndQqAndTheHistoryRequeriesTheSavedOrders() throws Exception {
        Activity game = start("p2009");
        PayServer.BALANCES.put(RechargeTesting.uid(), 100);
        recharge(game, 6, "order10");
        payWith(0);
        RechargeTesting.await(() -> OrderManager.getInstance().loadOrders().length == 1);
        RechargeTesting.pass(2);
        RechargeTesting.await(() -> ended != null);

        Activity page = recharge(game, 6, "order11");
        view(page, "nav_right").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4000000000", text(page, "client_phone"));
        // The help list has six rows.
        assertEquals(6, ((ListView) view(page, "lv")).getAdapter().getCount());
        // Tapping the QQ row copies the number to the clipboard.
        view(page, "rec_customer_qq").performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The order is marked paid only after the first visit. This way the history's requery, not
        // the pay, moves the saved order to state 1.
        PayServer.markPaid(PayServer.lastOrder());
        view(page, "nav_right").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView orders = (ListView) view(page, "lv_order_list");
        RechargeTesting.await(() -> orders.getAdapter() != null);
        assertEquals(1, orders.getAdapter().getCount());
        RechargeTesting.await(() -> OrderManager.getInstance().loadOrders()[0].getState() == 1);
        // Leaving and opening the list again rebuilds its rows from the saved orders, which now
        // carry the paid state.
        view(page, "nav_left").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view(page, "nav_right").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView again = (ListView) view(page, "lv_order_list");
        RechargeTesting.await(() -> again.getAdapter() != null);
        assertEquals("已到账", ((TextView) row(again, 0).findViewById(ResourceUtils.getId("record_state"))).getText().toString());
    }

    @Test
    @Config(application = GameApplication.class)
    public void theGamesPayOpensTheRechargePageAndOnlyAPaidOrderReachesTheEngine() throws Exception {
        // start comes first so the SDK is set up and signed in as p2010 before the game starts;
        // the game's login then reaches the engine.
        start("p2010");
        wcdzz game = OperateTesting.startGame("p2010");
        assertEquals("Login_Success", OperateTesting.engineGets().getString("type"));
        PayServer.BALANCES.put(RechargeTesting.uid(), 100);
        // %s takes the game's order id; every other field is the same for both pays.
        String pay = "{\"type\":4,\"RoleName\":\"hero\",\"RoleID\":\"r7\",\"GameBalance\":\"10\",\"Count\":\"1\","
                + "\"Amount\":\"6\",\"GameOderid\":\"%s\",\"goodID\":\"7\",\"ExtrasParams\":\"x\",\"RoleLevel\":\"3\"}";

        // This first pay is left without paying, so nothing may reach the engine.
        QuickSDKH.SetSDKInfo(String.format(pay, "g1"));
        Activity page = RechargeTesting.opened(game);
        assertEquals("p2010", text(page, "rec_account"));
        assertEquals("6", text(page, "sum"));
        RechargeTesting.leave();
        assertTrue(Engine.take().isEmpty());

        QuickSDKH.SetSDKInfo(String.format(pay, "g2"));
        RechargeTesting.opened(game);
        payWith(0);
        RechargeTesting.await(() -> OrderManager.getInstance().loadOrders().length == 1);
        // Marked paid before time passes, so the state query finds it paid.
        PayServer.markPaid(PayServer.lastOrder());
        RechargeTesting.pass(2);
        List<String> calls = new ArrayList<>();
        // addAll is false when take gives nothing, which keeps the await going until a call
        // arrives.
        RechargeTesting.await(() -> calls.addAll(Engine.take()) && calls.size() > 0);
        // An engine call is a name, a space, then the JSON, so the JSON starts after the first
        // space.
        JSONObject paid = new JSONObject(calls.get(0).substring(calls.get(0).indexOf(' ') + 1));
        assertEquals("Pay_Success", paid.getString("type"));
        assertEquals("g2", paid.getString("cpOderID"));
        assertEquals(1, OrderManager.getInstance().loadOrders()[0].getState());
    }

    @Test
    public void theCachedPayConfigServesWhileTheServerIsDown() throws Exception {
        Activity game = start("p2011");
        recharge(game, 6, "order12");
        RechargeTesting.leave();
        // as after a restart: only the stored copy of the config is left
        Field config = PayConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        // Clearing the static instance forces the next recharge to load the config without the
        // server.
        config.set(null, null);
        PayServer.down = true;
        Activity page = recharge(game, 8, "order13");
        // Showing 8, this recharge's amount, proves the page opened from the stored config.
        assertEquals("8", text(page, "product_name"));
    }

    @Test
    public void anAmountOrMarkOutOfItsRulesIsRefusedBeforeAnyRequest() throws Exception {
        Activity game = start("p2012");
        // 50001 is beyond the allowed amount and ends with 67 before any request is sent.
        assertEquals(null, recharge(game, 50001, "order14"));
        assertEquals(67, ended[1]);
        // A mark containing a space ends with 68, and so does a null mark.
        assertEquals(null, recharge(game, 6, "order 15"));
        assertEquals(68, ended[1]);
        assertEquals(null, recharge(game, 6, null));
        assertEquals(68, ended[1]);
        // No order ever reached the server.
        assertEquals(null, PayServer.lastOrder());
    }

    @Test
    public void theOrderIsForTheAmountNotForThePriceShownInYoubi() throws Exception {
        Activity game = start("p2013");
        PayServer.BALANCES.put(RechargeTesting.uid(), 100);
        // With a rate of 10, 6 yuan shows as 60, yet the order carries money 6.
        PayServer.config.put("currency_rate", 10);
        Activity page = recharge(game, 6, "order16");
        assertEquals("60", text(page, "product_name"));
        payWith(0);
        RechargeTesting.await(() -> PayServer.lastOrder() != null);
        assertEquals(6, PayServer.ORDERS.get(PayServer.lastOrder()).getInt("money"));
    }

    @Test
    public void aCouponAnswerWithNoListStillOpensThePage() throws Exception {
        Activity game = start("p2014");
        // This result has no coupon_list at all; the page must still open, with the coupon view
        // hidden.
        couponsAnswer("{\"code\":200,\"message\":\"\",\"result\":{\"coupon_url\":\"\"}}");
        Activity page = recharge(game, 30, "order17");
        assertEquals(View.GONE, view(page, "coupon_view").getVisibility());
    }

    @Test
    public void couponChooserCountsTheCouponsItLoads() throws Exception {
        Activity game = start("p2015");
        recharge(game, 30, "order18");
        // meanwhile the coupon has been used elsewhere
        couponsAnswer("{\"code\":200,\"message\":\"\",\"result\":{\"coupon_url\":\"\",\"coupon_list\":[]}}");
        // The chooser loads the now empty list and counts 0.
        Activity chooser = openChooser("ll_coupon_container");
        RechargeTesting.await(() -> text(chooser, "coupon_no_tv").equals(ResourceUtils.getString("m4399_ope_coupon_no")));
        assertEquals("0 张可用代金券", text(chooser, "coupon_number_tv"));
    }

    @Test
    public void aRestrictedChannelLeavesTheChannelsAfterItChoosable() throws Exception {
        Activity game = start("p2016");
        // Channel 149 is restricted, yet all 5 rows remain, and the last one can still be chosen.
        PayServer.config.getJSONObject("pay_channels").getJSONObject("149").put("restricted", 1);
        recharge(game, 6, "order19");
        Activity chooser = openChooser("choose_channel_view");
        ListView list = (ListView) view(chooser, "channel_lv");
        RechargeTesting.await(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(row(list, 4), 4, 0);
        chooserClosed(chooser);
        assertEquals("充值卡", text(RechargeTesting.page.get(), "main_channel"));
    }

    /** The coupon paths answer body, until the servers start again. */
    private static void couponsAnswer(String body) {
        // The route is the API path relative to the local server, so the server's base is cut off
        // the property.
        String api = System.getProperty("operate.api.base").substring(device.LocalServer.base().length());
        device.LocalServer.route(api + "/coupon/", ex -> device.LocalServer.json(ex, body));
    }

    @Test
    public void requeryingTheSavedOrdersLeavesNoThreadBehind() throws Exception {
        start("p2011");
        // A saved unpaid order, so the requery started by setCallback reports a count of 1.
        OrderManager.getInstance().saveOrder(new PayOrder("left1", 1, "6", "gems", System.currentTimeMillis(), 0));
        // These are the threads alive before the requery; only threads started after this point
        // are checked.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        int[] finished = {-1};
        OrderManager.getInstance().setCallback(new OrderCallback.OrderCallbackImpl() {
            @Override
            public void onInquiryFinished(int count) {
                finished[0] = count;
            }
        });
        RechargeTesting.await(() -> finished[0] == 1);
        // Executors' default thread factory names its threads pool-N-thread-M, so the await holds
        // until every new pool thread has ended.
        RechargeTesting.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));
    }

    /**
     * Taps pay: with no channel chosen the chooser opens and the channel at position is chosen; the
     * user's channel of the last pay is kept.
     */
    private static void payWith(int position) throws InterruptedException {
        // The page kept this user's channel from the last pay, so tapping pay goes straight on
        // without a chooser.
        if (RechargeTesting.uid().equals(lastPayer)) {
            view(RechargeTesting.page.get(), "goto_pay").performClick();
            return;
        }
        lastPayer = RechargeTesting.uid();
        Activity chooser = openChooser("goto_pay");
        ListView list = (ListView) view(chooser, "channel_lv");
        RechargeTesting.await(() -> list.getAdapter() != null);
        list.performItemClick(row(list, position), position, 0);
        chooserClosed(chooser);
    }

    private static String label(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(ResourceUtils.getId("item_label"))).getText().toString();
    }
}
