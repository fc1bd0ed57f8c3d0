package operate;

import cn.m4399.operate.control.accountcenter.AccountValidator;
import static operate.OperateTesting.await;
import static operate.OperateTesting.game;
import static operate.OperateTesting.heard;
import static operate.OperateTesting.init;
import static operate.OperateTesting.loginListener;
import static operate.OperateTesting.settle;
import static operate.OperateTesting.storedAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.stats.SdkContext;
import device.OperateServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountRulesTest {

    /**
     * Writes into heard, the same list the init and login listeners use, so each test reads a
     * single ordered log.
     */
    private static AccountValidator.ValidateListener recorder() {
        return new AccountValidator.ValidateListener() {
            public void onValidated(User account) {
                heard.add("validated " + account.getName());
            }

            public void onValidateFailed(int code, String loginUrl, String specialUrl) {
                heard.add("failed " + code + " " + loginUrl);
            }
        };
    }

    @Test
    public void anEmulatorImeiEndsTheLoginBeforeAnyRequest() throws Exception {
        Activity game = game();
        init(game);
        // The device id can only be read with READ_PHONE_STATE granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // An all-zero IMEI, the kind the test name calls an emulator's.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");
        settle();
        int requests = OperateServer.log.size();
        OperateCenter.getInstance().login(game, loginListener());
        // The refusal reaches the listener synchronously, inside login, before anything settles.
        assertEquals("login false -2 ", heard.get(heard.size() - 1));
        settle();
        // No request was sent after the refusal.
        assertEquals(requests, OperateServer.log.size());
    }

    @Test
    public void withoutAStoredAccountACancelableCheckFailsAtOnce() throws Exception {
        Activity game = game();
        // With no stored account, a cancelable check fails at once and synchronously, with a null
        // login URL.
        new AccountValidator().validate(game, true, recorder());
        assertEquals("failed -1 null", heard.get(0));
        assertTrue(OperateServer.log.isEmpty());
    }

    @Test
    public void aSilentCheckThatCannotReachTheServerKeepsTheStoredAccount() throws Exception {
        Activity game = game();
        storedAccount("gina");
        // Only the state from storedAccount is reused here; the session also gets a bound phone.
        SdkContext.getInstance().getAccountInfo().applyLogin(new JSONObject().put("username", "gina")
                .put("state", SdkContext.getInstance().getAccountInfo().getState()).put("bindedphone", "13800000003"));
        SdkContext.getInstance().setLoggedIn(false);
        // From here on the server cannot be reached.
        OperateServer.down = true;
        // A silent check keeps the stored account when the server is down, while the plain check
        // below reports 503.
        new AccountValidator().validateSilently(game, true, recorder());
        await(() -> heard.size() == 1);
        assertEquals("validated gina", heard.get(0));

        new AccountValidator().validate(game, false, recorder());
        await(() -> heard.size() == 2);
        assertEquals("failed 503 null", heard.get(1));
    }

    @Test
    public void aRefusalWithoutLoginUrlsOrAnUnknownCodeStillFailsTheCheck() throws Exception {
        Activity game = game();
        // A refusal with no login URLs comes through with an empty URL rather than null.
        OperateServer.scripted.put("/user/validate", "{\"code\":607,\"message\":\"login required\"}");
        new AccountValidator().validate(game, false, recorder());
        await(() -> heard.size() == 1);
        assertEquals("failed 607 ", heard.get(0));

        // For an unknown code the login URL stays null.
        OperateServer.scripted.put("/user/validate", "{\"code\":500,\"message\":\"busy\"}");
        new AccountValidator().validate(game, false, recorder());
        await(() -> heard.size() == 2);
        assertEquals("failed 500 null", heard.get(1));
    }
}
