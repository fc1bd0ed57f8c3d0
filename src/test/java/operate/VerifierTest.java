package operate;

import cn.m4399.operate.verify.CaptchaVerifier;
import cn.m4399.operate.verify.LogoutPresenter;
import cn.m4399.operate.verify.SmsVerifier;
import static operate.OperateTesting.await;
import static operate.OperateTesting.game;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.utils.common.ResourceUtils;
import device.OperateServer;

/**
 * Each test drives a verifier against the local OperateServer and records every callback as one
 * line in heard, in arrival order, so the assertions read that list by index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VerifierTest {
    private final List<String> heard = new ArrayList<>();

    private CaptchaVerifier captcha() {
        return new CaptchaVerifier(new CaptchaVerifier.CaptchaCallback() {
            public void onCaptchaLoaded(Bitmap bitmap, String text) {
                heard.add("loaded " + text);
            }

            public void onVerified() {
                heard.add("verified");
            }

            public void onLoadError(String errorMsg) {
                heard.add("load error " + errorMsg);
            }

            public void onVerifyError(String errorMsg) {
                heard.add("verify error " + errorMsg);
            }
        });
    }

    private SmsVerifier sms() {
        return new SmsVerifier(new SmsVerifier.SmsCallback() {
            public void onCaptchaLoaded(Bitmap bitmap) {
                heard.add("captcha");
            }

            public void onSmsSent() {
                heard.add("sent");
            }

            public void onPhoneError(String msg) {
                heard.add("phone error " + msg);
            }

            public void onCaptchaError(String error) {
                heard.add("captcha error " + error);
            }

            public void onSmsError(String error) {
                heard.add("sms error " + error);
            }
        });
    }

    /**
     * Callbacks arrive asynchronously, so each step waits until heard holds at least size entries
     * before it reads index size - 1.
     */
    private void next(int size) throws InterruptedException {
        await(() -> heard.size() >= size);
    }

    @Test
    public void clickCaptchaIsCheckedThenItsToken() throws Exception {
        game();
        CaptchaVerifier verifier = captcha();
        verifier.loadCaptcha(ApiUrls.BASE + "/verify/captcha_image");
        next(1);
        assertEquals("loaded 请依次点击：A B", heard.get(0));
        // This holds the x and y of the first target, then the x and y of the second. Taking any
        // map value assumes the server has issued only one captcha so far.
        int[] t = OperateServer.captchaTargets.values().iterator().next();
        // The first click lands 5 px off its target and must still count as a hit; the second
        // click is exact.
        verifier.verify(Arrays.asList(Pair.create(t[0] + 5, t[1] - 5), Pair.create(t[2], t[3])));
        next(2);
        assertEquals("verified", heard.get(1));
        // A passed check must lead to exactly one token request.
        assertEquals(1, OperateServer.log.stream().filter(l -> l.startsWith("/verify/token")).count());
    }

    @Test
    public void missedOrNoClicksFailAndANetworkErrorSaysSo() throws Exception {
        game();
        CaptchaVerifier verifier = captcha();
        verifier.loadCaptcha(ApiUrls.BASE + "/verify/captcha_image");
        next(1);
        int[] t = OperateServer.captchaTargets.values().iterator().next();
        // A click 40 px to the right of the first target must miss, while the second click is
        // exact.
        verifier.verify(Arrays.asList(Pair.create(t[0] + 40, t[1]), Pair.create(t[2], t[3])));
        next(2);
        assertEquals("verify error clicks missed", heard.get(1));
        // A new captcha is loaded before the next attempt, and its callback is entry 2.
        verifier.loadCaptcha(ApiUrls.BASE + "/verify/captcha_image");
        next(3);
        // no points: the click payload is still JSON, so the server reads it and says they missed
        verifier.verify(new ArrayList<Pair<Integer, Integer>>());
        next(4);
        assertEquals("verify error clicks missed", heard.get(3));
        // With the server down, loading fails with the resource's network error text. It is
        // reported through onLoadError, not onVerifyError.
        OperateServer.down = true;
        verifier.loadCaptcha(ApiUrls.BASE + "/verify/captcha_image");
        next(5);
        assertEquals("load error " + ResourceUtils.getString("m4399_ope_verify_network_err_text"), heard.get(4));
    }

    @Test
    public void smsCodeIsSentToAValidPhoneOnly() throws Exception {
        game();
        SmsVerifier verifier = sms();
        verifier.loadCaptcha();
        next(1);
        String code = OperateServer.picCodes.values().iterator().next();
        // Both calls go out before the wait, so the assertions also fix their order. The empty
        // picture code fails first, with an empty message, and the 5-digit phone fails second.
        verifier.sendSmsCode("", "13800000000");
        verifier.sendSmsCode(code, "12345");
        next(3);
        assertEquals("sms error ", heard.get(1));
        assertEquals("phone error " + ResourceUtils.getString("m4399_ope_verify_sms_phone_number_err_text"), heard.get(2));
        verifier.sendSmsCode(code, "13800000000");
        next(4);
        assertEquals("sent", heard.get(3));
        // The server keeps the code it sent, and for this phone it must be 6 characters long.
        assertEquals(6, OperateServer.smsSent.get("13800000000").length());
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndReportsANetworkError() throws Exception {
        game();
        // The state comes from the server's own sign-in, so the logout below ends a session the
        // server knows.
        String state = OperateServer.signIn("frank");
        SdkContext.getInstance().getAccountInfo().applyLogin(new org.json.JSONObject().put("username", "frank").put("state", state));
        LogoutPresenter.LogoutCallback callback = new LogoutPresenter.LogoutCallback() {
            public void onSuccess() {
                heard.add("logged out");
            }

            public void onError(String msg) {
                heard.add("error " + msg);
            }
        };
        new LogoutPresenter(callback).logout();
        next(1);
        assertEquals("logged out", heard.get(0));
        // A successful logout leaves the account's state empty.
        assertEquals("", SdkContext.getInstance().getAccountInfo().getState());

        // The same callback is reused, so this error lands at index 1. The server is down, so the
        // logout must report its failure text.
        SdkContext.getInstance().getAccountInfo().applyLogin(new org.json.JSONObject().put("username", "frank").put("state", "st-2"));
        OperateServer.down = true;
        new LogoutPresenter(callback).logout();
        next(2);
        assertEquals("error 注销失败", heard.get(1));
    }
}
