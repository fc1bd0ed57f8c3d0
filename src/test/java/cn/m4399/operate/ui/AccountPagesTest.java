package cn.m4399.operate.ui;

import static cn.m4399.operate.ui.UserCenterTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.control.accountcenter.AccountCenter;
import cn.m4399.operate.control.accountcenter.AccountHelper;
import cn.m4399.operate.control.accountcenter.PhoneBindManager;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.activity.GetActivationCodeActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.PersonalSettingFragment;
import device.LocalServer;
import device.OperateServer;

/**
 * Account pages against OperateServer, whose state is reset after the game starts in each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountPagesTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = start();
        OperateServer.reset();
    }

    private CommonActivity started() {
        // Each call takes the next intent the game started, so call it once per page opening.
        return open(CommonActivity.class, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void vipNoticeFallsBackWithoutQqAndTurnsThePromptOff() throws Exception {
        login("dave");
        AccountCenter.showVipNotice(game);
        CommonActivity vip = started();
        view(vip, "vip_contact_client").performClick();
        idle(2000);
        // No chat app is installed, so the click only warns.
        assertEquals(string("m4399_ope_warn_install_qq"), toast());
        view(vip, "vip_no_prompt").performClick();
        waitFor("the prompt closing", vip::isFinishing);
        // Turning the prompt off sets the perfect-info flag to 1.
        assertEquals(1, SdkContext.getInstance().getAccountInfo().getPerfectInfoFlag());
    }

    @Test
    public void aLinkThatTheServerFailsClosesItsDialogAndSaysSo() throws Exception {
        // Every path under /broken/ answers 502 with an HTML body.
        LocalServer.route("/broken/", ex -> LocalServer.send(ex, 502, "text/html", "<html>bad gateway</html>".getBytes()));
        AccountHelper.requestLink(game, LocalServer.base() + "/broken/link", "index", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the error", () -> string("m4399_ope_error_known").equals(toast()));
        assertFalse(loading.isShowing());
    }

    @Test
    public void vipNoticeOpensTheServiceQqChatWhenTheAccountHasNoVipQq() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing this package is what makes the click open a chat intent instead of warning.
        shadowOf(game.getPackageManager()).installPackage(qq);
        login("dora");
        AccountCenter.showVipNotice(game);
        CommonActivity vip = started();
        view(vip, "vip_contact_client").performClick();
        idle(2000);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10000", shadowOf(vip).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsBindPhoneThroughItsPageAndLogOut() throws Exception {
        login("erin");
        UserCenterActivity home = open(UserCenterActivity.class, new Intent());
        view(home, "index_head_avater_view").performClick();
        waitFor("the settings", () -> page(home) instanceof PersonalSettingFragment);
        view(home, "personal_bind_phone").performClick();
        waitFor("the bind page", () -> page(home) instanceof CustomWebFragment);
        WebView web = (WebView) view(home, "webview_browser");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/center/bind_phone"));
        // Stands in for the bind page finishing. The "&result=success" suffix is what the fragment
        // reads as bound.
        shadowOf(web).getWebViewClient().onPageFinished(web, url + "&result=success");
        waitFor("the bind confirmed", () -> string("m4399_ope_usercenter_action_bind_phone_success").equals(toast()));

        // Returns to the settings page before logging out.
        home.getSupportFragmentManager().popBackStackImmediate();
        view(home, "personal_logout").performClick();
        view(dialogWith("dialog_confirm"), "dialog_confirm").performClick();
        assertTrue(home.isFinishing());
        waitFor("the logout", () -> loggedOut);
    }

    @Test
    public void phoneBindSendsCodesBindsAndCancels() throws Exception {
        login("frank");
        List<Integer> results = new ArrayList<>();
        new PhoneBindManager().startPhoneBind(game, (code, msg) -> results.add(code));
        CommonActivity bind = started();
        waitFor("the picture code", () -> view(bind, "phone_bind_pic_code_img").getVisibility() == View.VISIBLE);
        // The server keeps every code it issued, so the ones seen so far are copied to tell the
        // next one apart.
        java.util.Set<String> spent = new java.util.HashSet<>(OperateServer.picCodes.keySet());
        ((EditText) view(bind, "phone_bind_phone")).setText("123");
        ((EditText) view(bind, "phone_bind_code")).setText("0000");
        view(bind, "phone_bind_send_msg_code").performClick();
        // "123" is refused for its length, yet the picture code tried with it is still replaced.
        assertEquals(string("m4399_ope_bind_phone_wrong_length"), toast());
        // the tried picture code gives way to a new one
        waitFor("the new picture code", () -> view(bind, "phone_bind_pic_code_img").getVisibility() == View.VISIBLE
                && !spent.containsAll(OperateServer.picCodes.keySet()));
        // Drops spent codes. next() assumes exactly one fresh code is left.
        OperateServer.picCodes.keySet().removeAll(spent);
        String picCode = OperateServer.picCodes.values().iterator().next();
        ((EditText) view(bind, "phone_bind_phone")).setText("13800000000");
        ((EditText) view(bind, "phone_bind_code")).setText(picCode);
        view(bind, "phone_bind_send_msg_code").performClick();
        // A 60 in the send button's countdown shows the SMS request went through.
        waitFor("the countdown", () -> text(bind.getWindow().getDecorView(), "phone_bind_send_msg_code").contains("60"));
        ((EditText) view(bind, "phone_bind_msg_code")).setText(OperateServer.smsSent.get("13800000000"));
        view(bind, "phone_bind_sure").performClick();
        waitFor("the bind", bind::isFinishing);
        assertEquals(1, (int) results.get(0));

        // With the phone marked bound, cancelling reports -3.
        SdkContext.getInstance().getAccountInfo().setPhoneBound(2);
        new PhoneBindManager().startPhoneBind(game, (code, msg) -> results.add(code));
        CommonActivity again = started();
        view(again, "phone_bind_cancel").performClick();
        assertEquals(-3, (int) results.get(1));
    }

    @Test
    public void phoneBindPictureCodeCanBeFetchedAgainAfterAFailure() throws Exception {
        login("hana");
        // Picture-code fetches fail while the server is down. Afterwards the loading view is gone
        // and the button can be pressed again.
        OperateServer.down = true;
        new PhoneBindManager().startPhoneBind(game, (code, msg) -> { });
        CommonActivity bind = started();
        waitFor("the failure", () -> string("m4399_ope_get_pic_code_failure").equals(toast()));
        OperateServer.down = false;
        assertEquals(View.GONE, view(bind, "phone_bind_loading").getVisibility());
        assertTrue(view(bind, "phone_bind_pic_code").isEnabled());
        view(bind, "phone_bind_pic_code").performClick();
        waitFor("the picture code", () -> view(bind, "phone_bind_pic_code_img").getVisibility() == View.VISIBLE);
    }

    @Test
    public void activationTakesTheFetchedCodeAndActivates() throws Exception {
        login("gina");
        AccountCenter.showActivation(game);
        CommonActivity page = started();
        view(page, "activation_sure").performClick();
        assertEquals(string("m4399_ope_activation_no_null"), toast());

        view(page, "activation_go_code_wap").performClick();
        Intent getCode = shadowOf(page).getNextStartedActivityForResult().intent;
        GetActivationCodeActivity codePage = open(GetActivationCodeActivity.class, getCode);
        // Called directly in place of the page's script.
        codePage.onCode("ABCD1234"); // as the page's script hands the code over
        idle(0);
        // Hands the code page's result intent back as if it had finished with RESULT_OK.
        shadowOf(page).receiveResult(getCode, Activity.RESULT_OK, shadowOf(codePage).getResultIntent());
        assertEquals("ABCD1234", ((EditText) view(page, "activation_code_edit")).getText().toString());

        view(page, "activation_sure").performClick();
        waitFor("the activation", page::isFinishing);
        assertTrue(SdkContext.getInstance().getAccountInfo().isActivated());
        assertEquals(View.GONE, view(page, "sure_loading").getVisibility());
    }
}
