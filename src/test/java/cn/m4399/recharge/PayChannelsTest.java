package cn.m4399.recharge;

import static cn.m4399.recharge.RechargeTesting.await;
import static cn.m4399.recharge.RechargeTesting.ended;
import static cn.m4399.recharge.RechargeTesting.pass;
import static cn.m4399.recharge.RechargeTesting.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.recharge.ui.fragment.other.MainFragment;
import cn.m4399.recharge.utils.common.ResourceUtils;
import device.ChannelServer;
import device.PayServer;
import pay.sdk.core.support.ChannelStore;
import sdk.core.pay.session.UserSession;

/** The pay channels' jobs, from the recharge page, against the pay server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayChannelsTest {
    private ActivityController<? extends Activity> controller;

    /** The recharge page of money yuan for uid, with channel id chosen on it. */
    private FragmentActivity page(String uid, int money, String mark, int channel) throws Exception {
        Activity game = start(uid);
        ChannelServer.install(device.LocalServer.base());
        // Clears the chosen channel's "maintained" flag so the channel is available; a maintained
        // channel makes ChannelFragmentFactory return null and toast "unavailable".
        PayServer.config.getJSONObject("pay_channels").getJSONObject(String.valueOf(channel)).put("maintained", 0);
        PayServer.BALANCES.put(RechargeTesting.uid(), 100);
        // The callback keeps {success, code, message} in ended; tests read ended[0] as the success
        // flag and ended[1] as the code.
        OperateCenter.getInstance().recharge(game, money, mark, "gems", (success, code, message) ->
                ended = new Object[]{success, code, message});
        Intent[] next = new Intent[1];
        // recharge starts the recharge activity asynchronously; its intent is caught here and
        // built by hand.
        await(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        controller = Robolectric.buildActivity(RechargeTesting.classOf(next[0]), next[0]).setup();
        FragmentActivity page = (FragmentActivity) controller.get();
        // Selects by position in the store, matched on channel id; if no channel has that id,
        // nothing is selected.
        for (int i = 0; i < ChannelStore.channels().size(); i++) {
            if (ChannelStore.channels().valueAt(i).getId() == channel) {
                ChannelStore.select(i);
            }
        }
        // Runs after the selection, so the main page gets this OK result for request 202 with the
        // chosen channel in place.
        main(page).onActivityResult(202, Activity.RESULT_OK, null);
        pass(2);
        return page;
    }

    /** The phone pay page (149) for uid, phone typed in its dialog and sent. */
    private FragmentActivity phonePay(String uid, String mark, String phone) throws Exception {
        FragmentActivity page = page(uid, 6, mark, 149);
        tap(page, "goto_pay");
        type(page, "edt_tel", phone);
        tap(page, "alert_sure");
        return page;
    }

    /** The WeChat H5 pay page (54) for uid, WeChat installed, once its order is made. */
    private FragmentActivity weChatPay(String uid, String mark) throws Exception {
        install("com.tencent.mm", "weixin");
        FragmentActivity page = page(uid, 6, mark, 54);
        tap(page, "goto_pay");
        awaitOrder();
        return page;
    }

    /** The mobile card pay (160) for uid: card number and password sent, its order made. */
    private FragmentActivity cardPay(String uid, String mark) throws Exception {
        FragmentActivity page = page(uid, 6, mark, 160);
        tap(page, "goto_pay");
        type(page, "edt_card_number", "1234567890");
        type(page, "edt_card_password", "98765");
        tap(page, "goto_pay");
        awaitOrder();
        return page;
    }

    /** The plain pay page (0) for uid, the server asking for a picture captcha: its dialog is up. */
    private FragmentActivity captchaPay(String uid, String mark) throws Exception {
        FragmentActivity page = page(uid, 6, mark, 0);
        ChannelServer.requireCaptcha();
        tap(page, "goto_pay");
        awaitCaptcha(page);
        return page;
    }

    private static MainFragment main(FragmentActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                return (MainFragment) f;
            }
        }
        throw new AssertionError("no main page");
    }

    /** Clicks the view named idName in the window on top: the latest dialog, else page. */
    static void tap(Activity page, String idName) {
        find(page, idName).performClick();
        // Drains work the click posted to the main looper, so callers can assert on its effects
        // right away.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void type(Activity page, String idName, String text) {
        ((TextView) find(page, idName)).setText(text);
    }

    /** The view idName in the window on top: a showing dialog, else the page added last. */
    static View find(Activity page, String idName) {
        int id = ResourceUtils.getId(idName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is no longer showing is skipped; otherwise its stale views would hide the
        // page's views.
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        java.util.List<Fragment> pages = ((FragmentActivity) page).getSupportFragmentManager().getFragments();
        // Walks from the fragment added last, skipping null entries and fragments without a view,
        // and stops at the first match.
        for (int i = pages.size() - 1; v == null && i >= 0; i--) {
            v = pages.get(i) != null && pages.get(i).getView() != null ? pages.get(i).getView().findViewById(id) : null;
        }
        // Falls back to the activity's own views; may still return null.
        return v != null ? v : page.findViewById(id);
    }

    /** The WebView of the pay page on top and its client, as the page leads it. */
    static WebView web(Activity page) throws InterruptedException {
        WebView[] view = new WebView[1];
        // The pay WebView sits in a dialog, so this waits until the latest dialog holds
        // "pay_webview".
        await(() -> ShadowDialog.getLatestDialog() != null
                && (view[0] = ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId("pay_webview"))) != null);
        return view[0];
    }

    static WebViewClient client(WebView view) {
        return shadowOf(view).getWebViewClient();
    }

    static void install(String pkg, String scheme) {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        // Gives the package a signature entry so reads of its PackageInfo signatures find one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("3082")};
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The pay has ended, its result query included (asked two seconds after the order). */
    static void awaitEnd() throws InterruptedException {
        // At most 50 rounds of 100 ms, about 5 s, enough for a query asked two seconds after the
        // order.
        for (int i = 0; i < 50 && ended == null; i++) {
            pass(1);
            Thread.sleep(100);
        }
        assertNotNull(ended);
    }

    /** The pay ends, with code. */
    static void assertEnded(int code) throws InterruptedException {
        await(() -> ended != null);
        assertEquals(code, ended[1]);
    }

    /** The picture captcha has reached its dialog. */
    static void awaitCaptcha(Activity page) throws InterruptedException {
        // find is null until the captcha dialog shows, and the drawable stays null until the image
        // arrives.
        await(() -> find(page, "captcha_img") != null && ((android.widget.ImageView) find(page, "captcha_img")).getDrawable() != null);
    }

    /** The last order the pay server made, after the pay tap. */
    static String awaitOrder() throws InterruptedException {
        // lastOrder stays null until an order is made; tests use null to mean nothing was sent.
        await(() -> PayServer.lastOrder() != null);
        return PayServer.lastOrder();
    }

    @Test
    public void qqWalletNeedsQqThenOpensItsPayAndTheQueryAnswersUnpaid() throws Exception {
        FragmentActivity page = page("5001", 6, "qq1", 39);
        tap(page, "goto_pay");
        // Without QQ installed the tap only toasts and no order is made.
        assertEquals(ResourceUtils.getString("m4399_rec_qq_wallet_not_support"), ShadowToast.getTextOfLatestToast());
        assertNull(PayServer.lastOrder());

        install("com.tencent.mobileqq", "mqqapi");
        tap(page, "goto_pay");
        String order = awaitOrder();
        Intent[] qq = new Intent[1];
        await(() -> (qq[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mobileqq", qq[0].getPackage());
        assertTrue(qq[0].getDataString().startsWith("mqqapi://"));
        awaitEnd();
        assertEquals(false, ended[0]);
        // In these tests 4000 goes with an unpaid result, 9000 with a paid one, 6001 with a cancel
        // and 7001 with a failure.
        assertEquals(4000, ended[1]);
        assertFalse(PayServer.ORDERS.get(order).getBoolean("paid"));
    }

    @Test
    public void webPayQueriesItsResultUrlAndCountsOnlyThePaidAnswer() throws Exception {
        FragmentActivity page = phonePay("5002", "web1", "13800000001");
        String order = awaitOrder();
        WebView view = web(page);
        // Marked paid before the notify URL starts, so the result query answers paid.
        PayServer.markPaid(order);
        client(view).onPageStarted(view, device.LocalServer.base() + "/sdk_pay_notify.php?ac=display&porder=" + order, null);
        assertEnded(9000);
        assertEquals(true, ended[0]);
        // The typed phone is stored under REGISTERPHONE in default shared preferences.
        assertEquals("13800000001", android.preference.PreferenceManager.getDefaultSharedPreferences(page)
                .getString("REGISTERPHONE", null));
    }

    @Test
    public void webPayBackAsksThenCancels() throws Exception {
        FragmentActivity page = phonePay("5003", "web2", "13800000002");
        awaitOrder();
        web(page);
        Dialog payPage = ShadowDialog.getLatestDialog();
        payPage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Back alone does not end the pay; it only brings up the confirm alert.
        assertNull(ended);
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertEnded(6001);
    }

    @Test
    public void cardPayOnTheGatewayPageWaitsOnTheInfoPage() throws Exception {
        FragmentActivity page = cardPay("5004", "card1");
        String order = PayServer.lastOrder();
        assertEquals("160", PayServer.ORDERS.get(order).getString("channel"));
        WebView view = web(page);
        client(view).onPageStarted(view, "http://127.0.0.1/pay_info_display.php?porder=" + order, null);
        assertEnded(4000);
        assertEquals(false, ended[0]);
    }

    @Test
    public void weChatPageOpensWeChatAndAsksTheServerOnReturn() throws Exception {
        FragmentActivity page = weChatPay("5005", "wx1");
        WebView view = web(page);
        client(view).onReceivedError(view, -10, "unknown scheme", "weixin://wap/pay?prepayid=1");
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(page).getNextStartedActivity().getDataString());
        // Pausing and resuming stands for returning from WeChat, which triggers the result query.
        controller.pause().resume();
        assertEnded(4000);
        assertEquals(false, ended[0]);
    }

    @Test
    public void unicomSmsCaptchaIsSentToThePhoneAndAWrongCodeIsCleared() throws Exception {
        FragmentActivity page = page("5006", 6, "wo1", 80);
        tap(page, "goto_pay");
        type(page, "edt_tel", "13800000006");
        tap(page, "btn_get_captcha");
        await(() -> !find(page, "edt_tel").isEnabled());
        assertEquals("13800000006", UserSession.getRegisterPhone());
        // Picks a code that always differs from the one sent, so it is wrong.
        type(page, "edt_captcha", "000000".equals(ChannelServer.smsTo("13800000006")) ? "111111" : "000000");
        tap(page, "goto_pay");
        // A wrong code clears the field and no order is made.
        await(() -> ((TextView) find(page, "edt_captcha")).length() == 0);
        assertNull(PayServer.lastOrder());
        type(page, "edt_captcha", ChannelServer.smsTo("13800000006"));
        tap(page, "goto_pay");
        assertEquals("80", PayServer.ORDERS.get(awaitOrder()).getString("channel"));
        awaitEnd();
        assertEquals(4000, ended[1]);
    }

    @Test
    public void multiCardPageOffersTheCardTypesAndPaysWithThePickedOne() throws Exception {
        FragmentActivity page = page("5007", 6, "cards1", 161);
        tap(page, "goto_pay");
        GridView grid = (GridView) page.findViewById(ResourceUtils.getId("card_type_gridview"));
        shadowOf(grid).populateItems();
        // Three card types; the second one maps to channel 162.
        assertEquals(3, grid.getAdapter().getCount());
        grid.getChildAt(1).performClick();
        type(page, "edt_card_number", "1234567890");
        type(page, "edt_card_password", "98765");
        tap(page, "goto_pay");
        // The pay tap first asks for confirmation; the order is made only after "dialog_confirm".
        assertNull(PayServer.lastOrder());
        tap(page, "dialog_confirm");
        assertEquals("162", PayServer.ORDERS.get(awaitOrder()).getString("channel"));
        assertNotNull(web(page));
    }

    @Test
    public void smsPhoneDialogTakesOnlyElevenDigitsStartingWithOne() throws Exception {
        // "1380000" has 7 digits, so the length rule fails first.
        FragmentActivity page = phonePay("5008", "sms1", "1380000");
        assertEquals(ResourceUtils.getString("m4399_ope_perfect_info_phone_length_wrong"), ShadowToast.getTextOfLatestToast());
        // 11 digits, but not starting with 1, so the format rule fails.
        type(page, "edt_tel", "23800000008");
        tap(page, "alert_sure");
        assertEquals(ResourceUtils.getString("m4399_ope_bind_phone_wrong_format"), ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to reach the server before checking that no order was made.
        pass(1);
        assertNull(PayServer.lastOrder());
        type(page, "edt_tel", "13800000008");
        tap(page, "alert_sure");
        awaitOrder();
        assertNotNull(web(page));
        assertEquals("13800000008", UserSession.getRegisterPhone());
    }

    @Test
    public void orderCreationAsksForTheCaptchaThenSendsAgain() throws Exception {
        FragmentActivity page = captchaPay("5009", "cap1");
        assertNull(PayServer.lastOrder());
        type(page, "captcha_input", ChannelServer.lastCaptcha());
        tap(page, "captcha_confirm");
        String order = awaitOrder();
        awaitEnd();
        assertEquals(4000, ended[1]);
        assertFalse(PayServer.ORDERS.get(order).getBoolean("paid"));
    }

    @Test
    public void realNameAnswerShowsTheNoticeAndTheFormAndThePayStaysUnpaid() throws Exception {
        FragmentActivity page = page("5010", 6, "id1", 0);
        ChannelServer.requireRealName();
        tap(page, "goto_pay");
        await(() -> ShadowDialog.getLatestDialog() instanceof cn.m4399.operate.ui.widget.PreventAddictionDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice's positive button leads on to the name authentication dialog.
        notice.findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_positive")).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof cn.m4399.operate.ui.widget.NameAuthenticationDialog);
        notice.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Closing the notice toasts and leaves the pay neither ordered nor ended.
        assertEquals("根据规定，充值前需完成实名认证", ShadowToast.getTextOfLatestToast());
        assertNull(PayServer.lastOrder());
        assertNull(ended);
    }

    // ---- rules, branches and error paths ----

    @Test
    public void plainPayPageFailsOnALoadErrorAndNeverLoadsPastABadCertificate() throws Exception {
        FragmentActivity page = phonePay("5020", "err1", "13800000020");
        awaitOrder();
        WebView view = web(page);
        boolean[] cancelled = new boolean[1];
        // The handler records only cancel; the bad certificate must cancel the load without ending
        // the pay.
        client(view).onReceivedSslError(view, new android.webkit.SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        assertNull(ended);
        // A load error (-2) ends the pay with 7001.
        client(view).onReceivedError(view, -2, "host lookup", "http://127.0.0.1/x");
        assertEnded(7001);
    }

    @Test
    public void cardPayPageShowsOnceLoadedAndNeverLoadsPastABadCertificate() throws Exception {
        FragmentActivity page = cardPay("5025", "card2");
        WebView view = web(page);
        client(view).onPageStarted(view, "http://127.0.0.1/card_pay.php", null);
        client(view).onPageFinished(view, "http://127.0.0.1/card_pay.php");
        assertEquals(View.VISIBLE, view.getVisibility());
        // Once the page has finished loading, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(continuesPastABadCertificate(view));
    }

    @Test
    public void weChatPageEndsFailedWhenWeChatCannotOpenAndNeverLoadsPastABadCertificate() throws Exception {
        install("com.tencent.mm", "wechat");
        FragmentActivity page = page("5026", 6, "wx3", 54);
        tap(page, "goto_pay");
        awaitOrder();
        WebView view = web(page);
        assertFalse(continuesPastABadCertificate(view));
        // With activity checks on, starting an unresolvable intent throws, so the WeChat launch
        // fails and the pay ends 7001.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client(view).onReceivedError(view, -10, "unknown scheme", "weixin://wap/pay?prepayid=1");
        assertEnded(7001);
    }

    /** The page meets a bad certificate and the user takes the alert's positive button. */
    private static boolean continuesPastABadCertificate(WebView view) {
        boolean[] proceeded = new boolean[1];
        client(view).onReceivedSslError(view, new android.webkit.SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, null);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return proceeded[0];
    }

    @Test
    public void weChatPageFailingOnAnotherUrlEndsFailed() throws Exception {
        FragmentActivity page = weChatPay("5021", "wx2");
        WebView view = web(page);
        client(view).onReceivedError(view, -2, "host lookup", "https://wx.example/pay");
        assertEnded(7001);
    }

    @Test
    public void webPayResultQueryThatFailsEndsFailedAndAnUnpaidAnswerIsNotPaid() throws Exception {
        FragmentActivity page = phonePay("5022", "web3", "13800000022");
        String order = awaitOrder();
        WebView view = web(page);
        // The notify URL answers 503 here, so the result query fails.
        device.LocalServer.route("/sdk_pay_notify.php", ex -> device.LocalServer.send(ex, 503, "text/plain", "down".getBytes()));
        client(view).onPageStarted(view, "http://127.0.0.1/sdk_pay_notify.php?ac=display&porder=" + order, null);
        assertEnded(7001);
        assertEquals(false, ended[0]);
    }

    @Test
    public void wrongPictureCaptchaKeepsTheDialogAndSendsNothing() throws Exception {
        FragmentActivity page = captchaPay("5023", "cap2");
        Dialog captcha = ShadowDialog.getLatestDialog();
        type(page, "captcha_input", "x");
        tap(page, "captcha_confirm");
        // Waits on both sides of a short sleep so any request the tap started would have reached
        // the server.
        pass(1);
        Thread.sleep(300);
        pass(1);
        assertTrue(captcha.isShowing());
        assertNull(PayServer.lastOrder());
    }

    @Test
    public void channelPagesAreRefusedForAnUnavailableOrUnknownChannel() throws Exception {
        FragmentActivity page = page("5024", 6, "none1", 0);
        PayServer.config.getJSONObject("pay_channels").getJSONObject("160").put("maintained", 1);
        // Rebuilds the store from the changed config; the flag set above takes effect only after
        // this.
        ChannelStore.init(PayServer.config);
        assertNull(app.fragment.ChannelFragmentFactory.createFragment(160, page));
        // Channel 39 also yields null, and the "unavailable" toast follows.
        assertNull(app.fragment.ChannelFragmentFactory.createFragment(39, page));
        assertEquals(ResourceUtils.getString("m4399_rec_pay_channel_unavailable"), ShadowToast.getTextOfLatestToast());
        // Channel 161 yields the multi-card fragment.
        assertTrue(app.fragment.ChannelFragmentFactory.createFragment(161, page)
                instanceof cn.m4399.recharge.ui.fragment.concrete.MultiCardMissFragment);
    }
}
