package operate;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.control.accountcenter.LoginUrlHandler;
import static operate.OperateTesting.await;
import static operate.OperateTesting.engine;
import static operate.OperateTesting.engineGets;
import static operate.OperateTesting.started;
import static operate.OperateTesting.startGame;
import static operate.OperateTesting.launch;
import static operate.OperateTesting.settle;
import static operate.OperateTesting.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.WebView;

import com.lz.wcdzz.wcdzz;
import com.m4399.gamecenter.service.aidl.ISdkTaskCallback;
import com.m4399.gamecenter.service.aidl.ITaskBinder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.LoginActivity;
import device.Engine;
import device.OperateServer;

/** The operate SDK joined to the game through the channel m4399, driven as the engine drives it. */
@RunWith(RobolectricTestRunner.class)
public class OperateCenterTest {

    @Test
    public void startLoadsChannelConfigAndOpensTheLoginPage() throws Exception {
        // A temp APK holding an assets/m4399_sh01/ entry; the channel id sh01 is expected to come
        // from that entry's name.
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/m4399_sh01/"));
            zip.closeEntry();
        }
        // The SDK reads the APK named by sourceDir, so sourceDir must point at the temp file.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        startGame(null);
        started(LoginActivity.class);
        await(() -> "sh01".equals(SdkContext.getInstance().getChannelInfo().getChannelId()));
        assertEquals("40027", SdkContext.getInstance().getGameInfo().getGameId());
        // No game center service answers in this test, so the udid stays empty.
        assertEquals("", SdkContext.getInstance().getGameCenterInfo().getUdid());
        assertTrue(OperateServer.log.stream().anyMatch(l -> l.startsWith("/user/validate")));
    }

    @Test
    public void aUdidAfterTheTimeoutDoesNotStartTheSdkAgain() throws Exception {
        // Keeps the callback the SDK registers on the bound service, so the test can answer it
        // later.
        ISdkTaskCallback[] callback = new ISdkTaskCallback[1];
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.m4399.gamecenter.aidl.channel.service").setPackage("com.m4399.gamecenter"),
                new ComponentName("com.m4399.gamecenter", "ChannelService"), new ITaskBinder.Stub() {
                    {
                        // With the interface attached, queryLocalInterface returns this stub, and
                        // the SDK's asInterface uses it in-process.
                        attachInterface(this, "com.m4399.gamecenter.service.aidl.ITaskBinder");
                    }

                    public IBinder asBinder() {
                        return this;
                    }

                    public void registerCallback(ISdkTaskCallback c) {
                        callback[0] = c;
                    }

                    public void unregisterCallback(ISdkTaskCallback c) {
                    }

                    // Never answers, so the SDK's wait for the udid has to run out.
                    public void getGameBoxUdId() {
                    }
                });
        startGame(null);
        // Advances the device clock 1.5 s, enough for the udid wait to expire and the SDK to start
        // without it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        started(LoginActivity.class);
        long validated = OperateServer.log.stream().filter(l -> l.startsWith("/user/validate")).count();
        // This answer arrives late and must not cause a second /user/validate.
        callback[0].onGetUdId("udid-late");
        settle();
        assertEquals(validated, OperateServer.log.stream().filter(l -> l.startsWith("/user/validate")).count());
    }

    @Test
    public void webLoginReachesTheEngineAndARefusedOneIsRetried() throws Exception {
        startGame(null);
        // The redirect carries refresh_token=alice, and the test server signs in that name.
        web(started(LoginActivity.class), "http://sso.example/done?refresh_token=alice&state=s1");
        JSONObject login = engineGets();
        assertEquals("Login_Success", login.getString("type"));
        assertEquals("nick_alice", login.getString("Name"));
        assertEquals(SdkContext.getInstance().getAccountInfo().getUid(), login.getString("UID"));
        assertEquals(SdkContext.getInstance().getAccountInfo().getState(), login.getString("Token"));
        // The signed-in name is remembered under "usernames".
        assertEquals("alice", SdkContext.getInstance().getString("usernames", ""));

        // Type 1 is logout, as the Logout_Success reply shows.
        engine(1);
        assertEquals("Logout_Success", engineGets().getString("type"));
        // m4399 logs in again at once: the login page; this time the sign-in is refused
        web(started(LoginActivity.class), "http://sso.example/done?refresh_token=not-a-name&state=s2");
        // After the refusal the login page opens again, and the engine hears nothing.
        started(LoginActivity.class);
        assertTrue(Engine.take().isEmpty());
        assertFalse(OperateCenter.getInstance().isLogin());
    }

    @Test
    public void aPageResultWithoutItsUserObjectStillLogsIn() throws Exception {
        startGame(null);
        android.view.ViewGroup content = started(LoginActivity.class).findViewById(android.R.id.content);
        // The login page registers its JavaScript bridge as m4399Login on the WebView, which is
        // the content view's first child.
        LoginUrlHandler page = (LoginUrlHandler) shadowOf((WebView) content.getChildAt(0)).getJavascriptInterface("m4399Login");
        // There is no user object here, only flat fields, and the login must still reach the
        // engine.
        page.parseLoginResponse("{\"code\":\"101\",\"result\":{\"username\":\"amy\",\"uid\":\"7\",\"state\":\"st-amy\",\"nick\":\"amy\"}}");
        JSONObject login = engineGets();
        assertEquals("Login_Success", login.getString("type"));
        assertEquals("amy", login.getString("Name"));
    }

    @Test
    public void storedAccountLogsInSilentlyAndAnEndedOneGetsTheLoginPage() throws Exception {
        startGame("bob");
        assertEquals("nick_bob", engineGets().getString("Name"));
        // not name-authenticated: the account center opens
        started(CustomWebActivity.class);

        // Ending the session on the server makes the next launch's silent check fail, which clears
        // the stored state.
        OperateServer.signOut(SdkContext.getInstance().getAccountInfo().getState());
        launch();
        started(LoginActivity.class);
        assertEquals("", SdkContext.getInstance().getAccountInfo().getState());
    }

    @Test
    public void logoutClearsTheAccountAndTellsTheServerAndTheGame() throws Exception {
        startGame("carol");
        String state = SdkContext.getInstance().getAccountInfo().getState();
        engineGets();
        engine(1);
        assertEquals("Logout_Success", engineGets().getString("type"));
        assertEquals("", SdkContext.getInstance().getAccountInfo().getState());
        // The server is told exactly which session ended.
        assertTrue(OperateServer.log.stream().anyMatch(l -> l.startsWith("/user/logout") && l.contains("state=" + state)));
    }

    @Test
    public void switchAccountGoesBackToTheLoginPageAndReachesTheSwitchNotifier() throws Exception {
        wcdzz game = startGame("dave");
        engineGets();
        // as the SDK's own switch (the anti-addiction dialog's) hands the new account on
        OperateCenter.getInstance().switchAccount(game, (success, code, user) ->
                OperateCenter.getInstance().getOnInitGloabListener().onSwitchUserAccountFinished(false, user));
        web(started(LoginActivity.class), "http://sso.example/done?refresh_token=erin&state=s3");
        JSONObject login = engineGets();
        assertEquals("Login_Success", login.getString("type"));
        assertEquals("nick_erin", login.getString("Name"));
    }

    @Test
    public void exitAsksStayKeepsTheGameQuitEndsIt() throws Exception {
        wcdzz game = startGame(null);
        engine(5);
        // The negative button is stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.isFinishing());
        engine(5);
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        // System.exit would end the test JVM, so this manager turns the exit into an exception
        // carrying the status.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Everything else is allowed, including putting the old manager back in the finally
            // block.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("no exit");
        } catch (SecurityException e) {
            // Quit exits with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(game.isFinishing());
    }
}
