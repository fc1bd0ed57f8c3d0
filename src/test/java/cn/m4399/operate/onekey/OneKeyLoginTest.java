package cn.m4399.operate.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.chinatelecom.account.sdk.AuthActivity;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.control.onekey.OneKeyLogin;
import cn.m4399.operate.control.onekey.api.Client;
import cn.m4399.operate.control.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.Options;
import cn.m4399.operate.control.onekey.wo.WoLoginActivity;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.operate.ui.widget.AccountSelectDialog;
import cn.m4399.operate.login.onekey.core.Result;
import cn.m4399.recharge.utils.common.ResourceUtils;
import com.lz.wcdzz.wcdzz;
import device.LocalServer;
import device.OneKeyServer;
import device.Sim;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import operate.OperateTesting;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives one-key login against the local OneKeyServer with a SIM set through Sim.set. Results are
 * a copy-on-write list because listeners may add to it while result() reads it from the test
 * thread.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {
    private static final String PHONE = "18612345678";
    /**
     * This is the shared instance, so a session or pre-login status left by one call is what the
     * next call in the same test sees.
     */
    private final OneKeyLoginManager manager = OneKeyLoginManager.getInstance();
    private final List<String> results = new CopyOnWriteArrayList<>();
    private Application app;
    private ClientConfig config;

    private final OnResultListener resultListener = new OnResultListener() {
        @Override
        public void onResult(long code, String message) {
            // Each entry is "code message". A success with an empty message reads "0 ".
            results.add(code + " " + message);
        }
    };
    private final OnLoginFinishedListener loginListener = new OnLoginFinishedListener() {
        @Override
        public void onLoginFinished(long code, String message, UserLoginResult user) {
            // With a user the entry grows to "code message uid refreshToken register", e.g. "0
            // success 42 m17712345678 true".
            results.add(code + " " + message + (user == null ? "" : " " + user.uid() + " " + user.refreshToken() + " " + user.register()));
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        OneKeyServer.start();
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(app).setGameKey("1234").build());
    }

    /** Runs the main looper until the n-th result arrives; returns it. */
    private String result(int n) throws InterruptedException {
        // Polls for at most 500 rounds of 10 ms, about 5 s. On a miss it returns null rather than
        // failing, so the caller's assertEquals shows what was expected.
        for (int i = 0; i < 500 && results.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results.size() < n ? null : results.get(n - 1);
    }

    /**
     * A complete config, cached as a run before would have; none can be fetched, as the client's
     * key is blanked, so login and pre-login (which fetch it) are started from their next step.
     */
    private void cacheConfig() throws Exception {
        config = new ClientConfig();
        // Both operators' api fields point at the same local login endpoint.
        String login = LocalServer.base() + OneKeyServer.LOGIN;
        // These are field name / value pairs read two at a time, so the array must keep an even
        // length.
        String[] values = {"keyTelecom", "ct-1234", "secretTelecom", "s1", "apiTelecom", login,
                "keyDefault", "wo-1234", "secretDefault", "s2", "apiDefault", login};
        for (int i = 0; i < values.length; i += 2) {
            Field field = ClientConfig.class.getDeclaredField(values[i]);
            field.setAccessible(true);
            field.set(config, values[i + 1]);
        }
        // The config is stored as Java serialization, then Base64 with NO_WRAP | URL_SAFE under
        // "persist_client_config". The reader needs the same flags to decode it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(config);
        }
        // commit() returns only after the write, so the entry is in place before initSdk runs.
        app.getSharedPreferences("cn_m4399_operate", 0).edit().putString("persist_client_config",
                Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP | Base64.URL_SAFE)).commit();
    }

    /** With a SIM and the cached config: init creates the SIM operator's session. */
    private void initWith(String sim) throws Exception {
        // The first init has no SIM and must answer 80102. Only then is the given SIM set, so the
        // "0 " that follows comes from that SIM's operator.
        cacheConfig();
        Sim.set();
        manager.initSdk(new Options(app, true), new Client("1234"), resultListener);
        assertEquals("80102 本机SIM卡不支持一键登录", result(1));
        Sim.set(sim);
        manager.initSdk(new Options(app, true), new Client("1234"), resultListener);
        assertEquals("0 ", result(2));
        // Cleared so the calling test counts its own results from 1.
        results.clear();
    }

    private Activity startLogin() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Enters the login task at the step after the config fetch, handing it the cached config
        // as a successful result.
        new LoginTask(manager, loginListener, game, OneKeyLogin.uiModel(), OneKeyLogin.negotiation(game))
                .onResult(new Result<>(0L, true, "", config));
        // One idle lets the task start the operator's page, which callers read back with
        // getNextStartedActivity.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    private static void click(Activity activity, String id) {
        activity.findViewById(ResourceUtils.getId(id)).performClick();
    }

    @Test
    public void initRequestsTheConfigWhichItsBlankedKeyCannotDecrypt() throws Exception {
        // The SIM is given as operator code and number, comma-separated. "46003," further down has
        // no number.
        Sim.set("46001," + PHONE);
        manager.initSdk(new Options(app, true), new Client("1234"), resultListener);
        // With nothing cached and the key blanked, init answers 180 yet still counts as inited.
        assertEquals("180 一键登录配置缺失", result(1));
        assertTrue(manager.isInited());
        manager.preLogin(resultListener);
        assertEquals("180 一键登录配置缺失", result(2));
    }

    @Test
    public void sessionIsMadeForTheSimsOperatorOnly() throws Exception {
        initWith("46001," + PHONE);
        assertEquals("Wo", manager.getSession().getName());
        // The SIM now has an operator code that detect() does not map, while the Wo session from
        // init remains.
        Sim.set("46099,13800000000");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginTask(manager, loginListener, game, OneKeyLogin.uiModel(), OneKeyLogin.negotiation(game))
                .onResult(new Result<>(0L, true, "", config));
        assertEquals("80102 本机SIM卡不支持一键登录", result(1));
        // Login fails with 80102, pre-login is left at 80103, and the session is dropped.
        assertEquals(80103L, manager.getPreLoginStatus().code);
        assertNull(manager.getSession());
    }

    @Test
    public void operatorIsDetectedFromTheSim() throws Exception {
        // Init runs once. The asserts show detect() reads the SIM as set at each call, not as it
        // was at init.
        manager.initSdk(new Options(app, false), new Client("1234"), resultListener);
        Sim.set("46001," + PHONE);
        assertEquals(OperatorType.Unicom, OperatorType.detect());
        Sim.set("46011," + PHONE);
        assertEquals(OperatorType.Telecom, OperatorType.detect());
        Sim.set("46007," + PHONE);
        assertEquals(OperatorType.Mobile, OperatorType.detect());
        Sim.set();
        assertEquals(OperatorType.Other, OperatorType.detect());
    }

    @Test
    public void unicomScreenReportsCancelOtherWayAndTokenFailure() throws Exception {
        initWith("46001," + PHONE);
        Activity wo = Robolectric.buildActivity(WoLoginActivity.class, shadowOf(startLogin()).getNextStartedActivity()).setup().get();
        click(wo, "ct_account_nav_return");
        assertEquals("80200 用户取消登录", result(1));
        assertTrue(wo.isFinishing());

        wo = Robolectric.buildActivity(WoLoginActivity.class, shadowOf(startLogin()).getNextStartedActivity()).setup().get();
        click(wo, "ct_account_other_login_way");
        assertEquals("80201 用户选择其他方式登录", result(2));
        assertTrue(wo.isFinishing());

        // This access code does not match the pre-login's, so the login button ends in token
        // failure 3.
        Intent stale = shadowOf(startLogin()).getNextStartedActivity()
                .putExtra("UnicomLoginActivity.KEY_DESENSITISED_ACCESS_CODE", "stale");
        wo = Robolectric.buildActivity(WoLoginActivity.class, stale).setup().get();
        ((CheckBox) wo.findViewById(ResourceUtils.getId("ct_auth_privacy_checkbox"))).setChecked(true);
        click(wo, "ct_account_login_btn");
        assertEquals("3 登录失败，请稍后再试", result(3));
        assertTrue(wo.isFinishing());
    }

    @Test
    public void unicomPreLoginAnswersWhenThePhonePermissionIsDenied() throws Exception {
        initWith("46001," + PHONE);
        // The permission is denied only after init, so the already-made session's login answers
        // 80104. Only the code is checked.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        manager.getSession().login(resultListener);
        assertTrue(result(1).startsWith("80104 "));
    }

    @Test
    public void telecomPreLoginAndAuthPageFromTheConfigFactory() throws Exception {
        initWith("46003,17712345678");
        assertEquals("Ct", manager.getSession().getName());
        manager.getSession().login(resultListener);
        assertEquals("0 success", result(1));

        Intent intent = shadowOf(startLogin()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        Activity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        assertEquals("登录即同意《天翼账号服务与隐私协议》并授权获取本机号码",
                ((TextView) auth.findViewById(ResourceUtils.getId("ct_auth_privacy_text"))).getText().toString());
        // The number shows its first three and last four digits: 17712345678 becomes 177****5678.
        assertEquals("177****5678", ((TextView) auth.findViewById(ResourceUtils.getId("ct_account_insensitive_phone"))).getText().toString());
        ((CheckBox) auth.findViewById(ResourceUtils.getId("ct_auth_privacy_checkbox"))).setChecked(true);
        click(auth, "ct_account_login_btn");
        // The uid varies. The refresh token is "m" plus the number, and register is true for a
        // number with no account.
        assertTrue(result(2).matches("0 success \\d+ m17712345678 true"));
    }

    @Test
    public void telecomLoginNeedsAValidPreLogin() throws Exception {
        // A SIM without a number makes both pre-login and login answer -3.
        initWith("46003,");
        manager.getSession().login(resultListener);
        assertEquals("-3 no number", result(1));
        startLogin();
        assertEquals("-3 no number", result(2));
    }

    private static Activity consent(Intent intent) {
        Activity page = Robolectric.buildActivity(WoLoginActivity.class, intent).setup().get();
        ((CheckBox) page.findViewById(ResourceUtils.getId("ct_auth_privacy_checkbox"))).setChecked(true);
        click(page, "ct_account_login_btn");
        return page;
    }

    @Test
    public void severalAccountsOnTheNumberAreChosenInTheDialog() throws Exception {
        initWith("46001,13312345678");
        OneKeyServer.addAccount("13312345678", "first", "一号");
        String second = OneKeyServer.addAccount("13312345678", "second", "二号");
        consent(shadowOf(startLogin()).getNextStartedActivity());
        // The dialog comes only after a server round trip, so this polls up to about 5 s, as
        // result() does.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof AccountSelectDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("133****5678", text(choice, "m4399_ope_id_tv_title"));
        assertEquals("该手机号已关联2个帐号，请选择要登录的帐号", text(choice, "m4399_ope_id_tv_content"));
        ListView list = (ListView) choice.findViewById(ResourceUtils.getId("m4399_ope_id_lv"));
        // Lays out the rows so getChildAt returns them.
        shadowOf(list).populateItems();
        assertEquals("二号", ((TextView) list.getChildAt(1).findViewById(ResourceUtils.getId("m4399_ope_id_tv_title"))).getText().toString());
        list.getChildAt(1).findViewById(ResourceUtils.getId("m4399_ope_id_tv_login")).performClick();
        assertFalse(choice.isShowing());
        // register is false because the chosen account already existed.
        assertEquals("0 success " + second + " second false", result(1));
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResourceUtils.getId(id))).getText().toString();
    }

    @Test
    public void gameLoginOffersOneKeyWhichEndsInTheWebLoginOrSignsItsAccountIn() throws Exception {
        Sim.set("46001,15512345678");
        // Cleared so config requests from earlier tests are not counted.
        OneKeyServer.log.clear();
        wcdzz game = OperateTesting.startGame(null);
        OperateTesting.started(LoginActivity.class);
        assertEquals(2, OneKeyServer.log.stream().filter(l -> l.startsWith(OneKeyServer.CONFIG)).count());

        initWith("46001,15512345678");
        // The Finisher replaces the test listener, so the outcome reaches the game engine, where
        // engineGets reads it.
        new LoginTask(manager, new OneKeyLogin.Finisher(game, null), game, OneKeyLogin.uiModel(),
                OneKeyLogin.negotiation(game)).onResult(new Result<>(0L, true, "", config));
        consent(OperateTesting.started(WoLoginActivity.class).getIntent());
        JSONObject login = OperateTesting.engineGets();
        assertEquals("Login_Success", login.getString("type"));
        assertEquals("nick_m15512345678", login.getString("Name"));
    }
}
