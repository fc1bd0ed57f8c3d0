package cn.m4399.operate.control.anti;

import static cn.m4399.operate.AntiTesting.await;
import static cn.m4399.operate.AntiTesting.clickSpan;
import static cn.m4399.operate.AntiTesting.login;
import static cn.m4399.operate.AntiTesting.pass;
import static cn.m4399.operate.AntiTesting.shown;
import static cn.m4399.operate.AntiTesting.view;
import static operate.OperateTesting.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import cn.m4399.operate.AntiTesting;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ui.widget.NameAuthenticationDialog;
import cn.m4399.operate.ui.widget.PreventAddictionDialog;
import cn.m4399.operate.ui.widget.WapDialog;
import device.AntiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AntiAddictionTest {

    @Before
    public void setUp() throws Exception {
        AntiTesting.start();
        // The answer's interval is 30 s; stop clears the property.
        System.setProperty("anti.interval.seconds", "30");
    }

    @After
    public void tearDown() {
        AntiTesting.stop();
    }

    private static Map<String, String> heartbeat(int i) {
        return AntiServer.heartbeats.get(i);
    }

    @Test
    public void heartbeatCarriesItsParamsResendsOfflineTimeAndFollowsTheInterval() throws Exception {
        // 120 offline seconds are stored under the uid before login, so the first heartbeats must
        // send them.
        RuntimeEnvironment.getApplication().getSharedPreferences("sdk_anti_module", Context.MODE_PRIVATE)
                .edit().putInt("1001", 120).commit();
        login("1001", 1);
        await(() -> AntiServer.heartbeats.size() >= 2);

        Map<String, String> first = heartbeat(0);
        // The fields are ptid, token, gid, uid, is_adult, duration and version. The token is empty
        // because none has been given yet. A minor (idcard state 1) is is_adult 2.
        assertEquals(Arrays.asList("2", "", "12", "1001", "2", "1", "2"), Arrays.asList(first.get("ptid"),
                first.get("token"), first.get("gid"), first.get("uid"), first.get("is_adult"),
                first.get("duration"), first.get("version")));
        // the 120 offline seconds come back as dirty time, under the token just given
        assertEquals("121", heartbeat(1).get("duration"));
        // The second heartbeat carries the token the first answer gave. Its 121 is the 120 offline
        // seconds plus 1.
        assertNotEquals("", heartbeat(1).get("token"));

        // the answer's interval (30 s) schedules the next one
        pass(25);
        // settle runs pending work without moving the clock. 25 s is short of the 30 s interval,
        // so there is no third heartbeat.
        settle();
        assertEquals(2, AntiServer.heartbeats.size());
        // 35 s in all is past the interval.
        pass(10);
        await(() -> AntiServer.heartbeats.size() == 3);
        // 151 = 121 + 30 s played since.
        assertEquals("151", heartbeat(2).get("duration"));
    }

    @Test
    public void minorPastTheLimitGetsTheForcedDialogAndHeartbeatsStop() throws Exception {
        // A limit of 0 puts the minor past it at once.
        System.setProperty("anti.limit.seconds", "0");
        login("1002", 1);
        await(() -> shown(PreventAddictionDialog.class) != null);
        Dialog dialog = shown(PreventAddictionDialog.class);
        assertTrue(dialog.isShowing());
        // A back press must not close the forced dialog.
        dialog.onBackPressed();
        assertTrue("not cancelable", dialog.isShowing());
        // For a minor with an ID, the negative button exits the game.
        assertEquals("退出游戏", view("m4399_ope_id_tv_negative").getText().toString());

        // Once the dialog is up, 120 s must pass with no new heartbeat.
        int sent = AntiServer.heartbeats.size();
        pass(120);
        settle();
        assertEquals(sent, AntiServer.heartbeats.size());

        // exit logs out
        view("m4399_ope_id_tv_negative").performClick();
        // One second lets the dismissal and the logout run.
        pass(1);
        assertFalse(dialog.isShowing());
        assertFalse(OperateCenter.getInstance().isLogin());
    }

    @Test
    public void anAccountWithoutIdPastTheLimitCanImproveItsInfo() throws Exception {
        System.setProperty("anti.limit.seconds", "0");
        login("1003", 0);
        await(() -> shown(PreventAddictionDialog.class) != null);
        // Without an ID, the negative button switches account, and the positive one opens the
        // real-name dialog.
        assertEquals("切换账号", view("m4399_ope_id_tv_negative").getText().toString());
        view("m4399_ope_id_tv_positive").performClick();
        await(() -> shown(NameAuthenticationDialog.class) != null);
    }

    @Test
    public void countdownBubbleShowsTheTimeLeftAndItsLink() throws Exception {
        login("1004", 1);
        await(() -> view("m4399_ope_id_banner_content") != null);
        assertTrue(view("m4399_ope_id_banner_content").getText().toString().contains("今日还可游戏 89 分钟"));
        pass(3);
        // The button counts down in seconds; after 3 s it reads between 5390 and 5399.
        assertTrue(view("m4399_ope_id_banner_action_negative").getText().toString().matches("剩余 539\\d 秒"));

        // The link in the content opens a web dialog.
        clickSpan(view("m4399_ope_id_banner_content"));
        assertTrue(shown(WapDialog.class) != null);
    }

    @Test
    public void aBannerWithoutCountdownOutlivesTheTimerOfTheOneBefore() throws Exception {
        DialogWatcherImpl watcher = new DialogWatcherImpl(null);
        // The first banner counts down for 3 s.
        watcher.showBubbleInUI(new BubbleInfo(new JSONObject().put("text", "剩余 %d 秒").put("remain_seconds", 3).put("content", "a")));
        watcher.showBubbleInUI(new BubbleInfo(new JSONObject().put("content", "b")));
        // 5 s goes past the first banner's countdown, and the second banner must still show "b".
        pass(5);
        assertEquals("b", view("m4399_ope_id_banner_content").getText().toString());
    }

    @Test
    public void countdownNearTheLimitShowsItsTipThenTheDialog() throws Exception {
        System.setProperty("anti.limit.seconds", "130");
        login("1005", 1);
        await(() -> view("m4399_ope_id_banner_content") != null);
        // 129 s left shows as 2 minutes.
        assertTrue(view("m4399_ope_id_banner_content").getText().toString().contains("2 分钟"));
        // 129 s left at the start, 5 s a tick: the 60 s tip comes at the tick that crosses it
        pass(75);
        assertTrue(view("m4399_ope_id_banner_content").getText().toString().contains("1 分钟"));
        // 135 s in all is past the 129 s left, so the limit dialog shows.
        pass(60);
        await(() -> shown(PreventAddictionDialog.class) != null);
    }

    @Test
    public void screenOffAndBackgroundPauseThePlayTime() throws Exception {
        login("1006", 1);
        await(() -> view("m4399_ope_id_banner_content") != null);
        Context app = RuntimeEnvironment.getApplication();
        // With the screen off, 90 s go by without a heartbeat past the first.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        pass(90);
        settle();
        assertEquals(1, AntiServer.heartbeats.size());

        // Unlocking resumes play time, and 35 s passes the 30 s interval.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        pass(35);
        await(() -> AntiServer.heartbeats.size() == 2);

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        // With the process in the background, play time stops again.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        pass(90);
        settle();
        assertEquals(2, AntiServer.heartbeats.size());
    }

    @Test
    public void tokenErrorResetsTheToken() throws Exception {
        login("1007", 1);
        await(() -> view("m4399_ope_id_banner_content") != null);
        // The server is reset, so the client's non-empty token is answered as a token error; the
        // heartbeat after that goes out with an empty token.
        AntiServer.reset();
        pass(35);
        await(() -> AntiServer.heartbeats.size() == 1);
        assertNotEquals("", heartbeat(0).get("token"));
        pass(30);
        await(() -> AntiServer.heartbeats.size() >= 2);
        assertEquals("", heartbeat(1).get("token"));
    }

    @Test
    public void antiDisableEndsTheModule() throws Exception {
        // An adult (idcard state 3) is is_adult 1. After the first answer, no heartbeat follows in
        // 300 s.
        login("1008", 3);
        await(() -> AntiServer.heartbeats.size() == 1);
        assertEquals("1", heartbeat(0).get("is_adult"));
        pass(300);
        settle();
        assertEquals(1, AntiServer.heartbeats.size());
    }

    @Test
    public void ageStateGivesTheAuthLevelAndTheTipsTheirThreshold() {
        // The idcard state maps to the auth level as 0 to 3, 1 to 2 and 3 to 1.
        assertEquals(3, AgeUtils.toAuthLevel(0));
        assertEquals(2, AgeUtils.toAuthLevel(1));
        assertEquals(1, AgeUtils.toAuthLevel(3));
        // 58 s left falls on the 60 s tip, 50 s falls on none (-1), and 0 s gives 0.
        assertEquals(60, AgeUtils.findThreshold(58, Arrays.asList(300, 60)));
        assertEquals(-1, AgeUtils.findThreshold(50, Arrays.asList(300, 60)));
        assertEquals(0, AgeUtils.findThreshold(0, Arrays.asList(300, 60)));
    }
}
