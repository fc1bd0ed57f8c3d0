package cn.m4399.operate;

import static cn.m4399.operate.OperateTesting.await;
import static cn.m4399.operate.OperateTesting.game;
import static cn.m4399.operate.OperateTesting.heard;
import static cn.m4399.operate.OperateTesting.init;
import static cn.m4399.operate.OperateTesting.loginListener;
import static cn.m4399.operate.OperateTesting.started;
import static cn.m4399.operate.OperateTesting.storedAccount;
import static cn.m4399.operate.OperateTesting.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.LoginActivity;
import device.OperateServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OperateCenterTest {

    @Test
    public void startLoadsChannelConfigAndChecksTheStoredAccount() throws Exception {
        Activity game = game();
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/m4399_sh01/"));
            zip.closeEntry();
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        init(game);
        assertEquals("init false ", heard.get(0));
        await(() -> "sh01".equals(SdkContext.getInstance().getChannelInfo().getChannelId()));
        assertEquals("40027", SdkContext.getInstance().getGameInfo().getGameId());
        assertEquals("", SdkContext.getInstance().getGameCenterInfo().getUdid());
        assertTrue(OperateServer.log.stream().anyMatch(l -> l.startsWith("/user/validate")));
    }

    @Test
    public void webLoginStoresTheAccountAndARefusedOneFails() throws Exception {
        Activity game = game();
        init(game);
        OperateCenter.getInstance().login(game, loginListener());
        LoginActivity page = started(LoginActivity.class);
        web(page, "http://sso.example/done?refresh_token=alice&state=s1");
        await(() -> heard.size() == 2);
        assertEquals("login true 16 alice", heard.get(1));
        assertTrue(OperateCenter.getInstance().isLogin());
        assertEquals("alice", SdkContext.getInstance().getString("usernames", ""));

        OperateCenter.getInstance().logout();
        await(() -> heard.size() == 3);
        OperateCenter.getInstance().login(game, loginListener());
        web(started(LoginActivity.class), "http://sso.example/done?refresh_token=not-a-name&state=s2");
        await(() -> heard.size() == 4);
        assertEquals("login false 17 ", heard.get(3));
    }

    @Test
    public void storedAccountLogsInSilentlyAndAnEndedOneGetsTheLoginPage() throws Exception {
        Activity game = game();
        storedAccount("bob");
        init(game);
        assertEquals("init true bob", heard.get(0));
        // not name-authenticated: the account center opens
        started(CustomWebActivity.class);

        String state = SdkContext.getInstance().getAccountInfo().getState();
        OperateServer.signOut(state);
        SdkContext.getInstance().setLoggedIn(false);
        OperateCenter.getInstance().login(game, loginListener());
        started(LoginActivity.class);
        assertTrue(OperateServer.log.stream().anyMatch(l -> l.startsWith("/user/validate")));
        assertEquals("", SdkContext.getInstance().getAccountInfo().getState());
    }

    @Test
    public void logoutClearsTheAccountAndTellsTheServerAndTheGame() throws Exception {
        Activity game = game();
        storedAccount("carol");
        init(game);
        String state = SdkContext.getInstance().getAccountInfo().getState();
        OperateCenter.getInstance().logout();
        await(() -> heard.contains("logout false"));
        assertEquals("", SdkContext.getInstance().getAccountInfo().getState());
        assertFalse(OperateCenter.getInstance().isLogin());
        assertTrue(state + " " + OperateServer.log, OperateServer.log.stream().anyMatch(l -> l.startsWith("/user/logout") && l.contains("state=" + state)));
    }

    @Test
    public void switchAccountGoesBackToTheLoginPage() throws Exception {
        Activity game = game();
        storedAccount("dave");
        init(game);
        OperateCenter.getInstance().switchAccount(game, loginListener());
        web(started(LoginActivity.class), "http://sso.example/done?refresh_token=erin&state=s3");
        await(() -> heard.contains("login true 16 erin"));
        assertFalse(heard.contains("logout false"));
    }

    @Test
    public void quitDialogStaysOrQuits() throws Exception {
        Activity game = game();
        init(game);
        OperateCenter.getInstance().quitGame(game, quit -> heard.add("quit " + quit));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("quit false", heard.get(heard.size() - 1));
        OperateCenter.getInstance().quitGame(game, quit -> heard.add("quit " + quit));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("quit true", heard.get(heard.size() - 1));
    }
}
