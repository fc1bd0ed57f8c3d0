package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;


import com.ad.sdk.AdManager;
import com.ad.sdk.AppPermission;
import com.lz.wcdzz.QuickSDKH;
import com.lz.wcdzz.SplashActivity;
import com.lz.wcdzz.wcdzz;
import com.quicksdk.QuickSDK;

import device.Engine;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The game's start and the engine's calls into the channel bridge (QuickSDKH.SetSDKInfo). */
@RunWith(RobolectricTestRunner.class)
public class QuickSDKHTest {
	@Before
	public void reset() throws Exception {
		// Statics outlive a test in Robolectric's class loader; the program starts with them unset.
		setStatic(QuickSDKH.class, "isLogin", false);
		// These flags decide whether the login and the ad SDKs start again; left true, a new game
		// would skip its init.
		setStatic(AdManager.class, "isinit", false);
		setStatic(com.ad.sdk.toutiao_ads.class, "isready1", false);
		setStatic(com.ad.sdk.toutiao_ads.class, "isready2", false);
		// Notifiers set by an earlier game would otherwise receive this test's callbacks.
		QuickSDK.getInstance().setInitNotifier(null).setLoginNotifier(null).setLogoutNotifier(null)
				.setSwitchAccountNotifier(null).setPayNotifier(null).setExitNotifier(null);
		// Calls recorded by an earlier test are dropped.
		Engine.take();
		// the local channel; m4399's is the operate SDK (operate.OperateCenterTest)
		meta("plantform_name", "meizu");
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static void meta(String key, String value) {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(pkg).applicationInfo.metaData;
		meta.putString(key, value);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the main activity as the splash does, lets the channel answer, forgets the calls. */
	private static wcdzz startGame() {
		wcdzz game = Robolectric.buildActivity(wcdzz.class).setup().get();
		idle(10);
		Engine.take();
		return game;
	}

	/**
	 * SetSDKInfo hands its work to the main looper; the idle lets it finish before asserting.
	 */
	private static void engine(String json) {
		QuickSDKH.SetSDKInfo(json);
		idle(10);
	}

	private static JSONObject sent(String call) throws Exception {
		// A call is "Name json". Everything after the first space is parsed, e.g. "QuickUserSucess
		// {...}" gives the JSON object.
		return new JSONObject(call.substring(call.indexOf(' ') + 1));
	}

	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startRunsSplashGameBridgeAndAutomaticLogin() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2000 ms of looper time covers the splash's wait before it starts the main activity.
		idle(2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(wcdzz.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The main activity is started with the splash's own intent.
		Robolectric.buildActivity(wcdzz.class, next).setup();
		idle(10);
		List<String> calls = Engine.take();
		// The automatic login must be the only call the start makes.
		assertEquals(1, calls.size());
		JSONObject login = sent(calls.get(0));
		assertTrue(calls.get(0).startsWith("QuickUserSucess "));
		assertEquals("Login_Success", login.getString("type"));
		assertFalse(login.getString("UID").isEmpty());
		assertFalse(login.getString("Token").isEmpty());
		assertFalse(login.getString("Name").isEmpty());
		assertEquals("meizu", wcdzz.plantform);
	}

	@Test
	public void taptapLoginGoesThroughQqOrWeChat() throws Exception {
		meta("plantform_name", "taptap");
		startGame();
		// Logintype 1 and 0 are two login kinds, and each must give its own UID.
		engine("{\"type\":0,\"Logintype\":1}");
		List<String> qq = Engine.take();
		engine("{\"type\":0,\"Logintype\":0}");
		List<String> weixin = Engine.take();
		assertEquals(1, qq.size());
		assertEquals("Login_Success", sent(qq.get(0)).getString("type"));
		String qqUid = sent(qq.get(0)).getString("UID");
		assertFalse(qqUid.isEmpty());
		assertNotEquals(qqUid, sent(weixin.get(0)).getString("UID"));
	}

	@Test
	public void logoutAndSwitchReportLogoutThenTheNextAccount() throws Exception {
		startGame();
		// Type 1 (logout) and type 2 (switch) each report a logout first. The following type 0
		// logs in again.
		for (String type : new String[] {"1", "2"}) {
			engine("{\"type\":" + type + "}");
			List<String> calls = Engine.take();
			assertEquals(1, calls.size());
			assertEquals("Logout_Success", sent(calls.get(0)).getString("type"));
			engine("{\"type\":0}");
			assertEquals("Login_Success", sent(Engine.take().get(0)).getString("type"));
		}
	}

	@Test
	public void roleReportGoesToChannelAndAppLog() {
		meta("plantform_name", "douyin");
		startGame();
		// Posted start-up work of this channel gets time to run before the role report.
		idle(3000);
		engine("{\"type\":3,\"RoleCreate\":0,\"RoleName\":\"hero\",\"RoleID\":\"r7\",\"GameBalance\":\"10\","
				+ "\"RoleCreateTime\":\"1600000000\",\"RoleLevel\":\"1\"}");
		assertTrue(logged("QuickSDK", "role created {GameRoleName=hero, GameRoleID=r7"));
		assertTrue(logged("AppLog", "Create_rol {\"userID\":\"r7\"}"));
		engine("{\"type\":3,\"RoleCreate\":1,\"RoleName\":\"hero\",\"RoleID\":\"r7\",\"GameBalance\":\"10\","
				+ "\"RoleCreateTime\":\"1600000000\",\"RoleLevel\":\"12\"}");
		assertTrue(logged("QuickSDK", "role updated {GameRoleName=hero"));
		assertTrue(logged("AppLog", "update_level 12"));
	}

	@Test
	public void roleReportWithMissingFieldReportsNothingAndOtherKindToasts() {
		startGame();
		// A report that lacks fields must log nothing at all.
		engine("{\"type\":3,\"RoleCreate\":0,\"RoleName\":\"hero\"}");
		assertFalse(logged("QuickSDK", "role"));
		// A RoleCreate value other than 0 or 1 only toasts.
		engine("{\"type\":3,\"RoleCreate\":2,\"RoleName\":\"hero\",\"RoleID\":\"r7\",\"GameBalance\":\"10\","
				+ "\"RoleCreateTime\":\"1600000000\",\"RoleLevel\":\"1\"}");
		assertFalse(logged("QuickSDK", "role"));
		assertEquals("上报错误2", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * %s takes the goodID. Count 2 and Amount 30 appear in the cashier message.
	 */
	private static final String PAY = "{\"type\":4,\"RoleName\":\"hero\",\"RoleID\":\"r7\",\"GameBalance\":\"10\","
			+ "\"Count\":\"2\",\"Amount\":\"30\",\"GameOderid\":\"o1\",\"goodID\":\"%s\",\"ExtrasParams\":\"x\","
			+ "\"RoleLevel\":\"3\"}";

	@Test
	public void payShowsTheOrderAndAnswersUnpaid() {
		meta("plantform_name", "oppo");
		startGame();
		String[][] goods = {{"35", "周卡"}, {"36", "月卡"}, {"7", "钻石"}};
		for (String[] g : goods) {
			engine(String.format(PAY, g[0]));
			AlertDialog cashier = ShadowAlertDialog.getLatestAlertDialog();
			// The message is "name ×count  amount 元", with two spaces before the amount.
			assertEquals(g[1] + " ×2  30 元", shadowOf(cashier).getMessage().toString());
			cashier.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(10);
		}
		assertTrue(logged("GameTag", "Pay failed msg: unpaid"));
		// An unpaid answer is only logged and never reaches the engine.
		assertTrue(Engine.take().isEmpty());
	}

	@Test
	public void paidOrderReachesTheEngine() throws Exception {
		meta("plantform_name", "oppo");
		startGame();
		// Reset in finally so the tests that follow get the unpaid answer again.
		com.quicksdk.Payment.answerPaid(true);
		try {
			engine(String.format(PAY, "35"));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(10);
		} finally {
			com.quicksdk.Payment.answerPaid(false);
		}
		List<String> calls = Engine.take();
		assertEquals(1, calls.size());
		JSONObject paid = sent(calls.get(0));
		assertEquals("Pay_Success", paid.getString("type"));
		assertEquals("o1", paid.getString("cpOderID"));
		assertEquals("x", paid.getString("extrasParams"));
		assertFalse(paid.getString("quickOderID").isEmpty());
	}

	@Test
	public void payFailureWhileLoggedOutStartsALogin() throws Exception {
		meta("plantform_name", "oppo");
		startGame();
		// Log out first; a pay that then fails must start a login instead of reporting a failure.
		engine("{\"type\":1}");
		assertEquals(1, Engine.take().size());
		engine(String.format(PAY, "35"));
		List<String> calls = Engine.take();
		assertEquals(1, calls.size());
		assertEquals("Login_Success", sent(calls.get(0)).getString("type"));
	}

	/** Clicks the button; the exit that follows is stopped and reported. */
	private static boolean exits(AlertDialog dialog, int button) {
		// The exit is turned into a SecurityException so the test JVM keeps running. The JVM must
		// allow setSecurityManager.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			// Every other check passes, or the test's own work would be refused.
			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			dialog.getButton(button).performClick();
			idle(10);
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			// Restored even after an exit, so later tests can exit normally.
			System.setSecurityManager(before);
		}
	}

	@Test
	public void exitUsesTheChannelDialogOrTheGameOwn() {
		wcdzz game = startGame();
		engine("{\"type\":5}");
		AlertDialog channel = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出游戏", shadowOf(channel).getTitle().toString());
		assertTrue(exits(channel, DialogInterface.BUTTON_POSITIVE));
		assertTrue(game.isFinishing());

		meta("quicksdk_exit_dialog", "false");
		// The game is started again after the meta-data changes.
		game = startGame();
		engine("{\"type\":5}");
		AlertDialog own = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", shadowOf(own).getTitle().toString());
		// The negative button must neither exit nor finish the game.
		assertFalse(exits(own, DialogInterface.BUTTON_NEGATIVE));
		assertFalse(game.isFinishing());
		engine("{\"type\":5}");
		assertTrue(exits(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE));
		assertTrue(game.isFinishing());
	}

	@Test
	public void rewardedVideoReachesTheEngineOnceAdsAreReady() throws Exception {
		startGame();
		String show = "{\"type\":6,\"adType\":2,\"AdPos\":4,\"AD_ID_data\":\"7#11\"}";
		engine(show);
		// Before the ads have loaded, a show request gives the engine nothing.
		assertTrue(Engine.take().isEmpty());
		// 2500 ms of looper time lets the ads load.
		idle(2500);
		engine(show);
		List<String> calls = Engine.take();
		assertEquals(1, calls.size());
		assertTrue(calls.get(0).startsWith("AdStatusInfo "));
		JSONObject reward = sent(calls.get(0));
		assertEquals("Lanmei_video_show_success", reward.getString("type"));
		assertEquals(4, reward.getInt("position"));
		assertEquals("android_CSJ_Rewvideoads", reward.getString("supplier"));
	}

	@Test
	public void aClosedFullScreenVideoLoadsTheNextOne() {
		startGame();
		idle(2500);
		assertTrue(com.ad.sdk.toutiao_ads.getinstance().isready(1));
		// Closing the full-screen video must load the next one, so the slot is still ready after
		// showing.
		engine("{\"type\":6,\"adType\":1,\"AdPos\":5,\"AD_ID_data\":\"11\"}");
		assertTrue(com.ad.sdk.toutiao_ads.getinstance().isready(1));
	}

	@Test
	public void permissionCheckPassesOnceADeviceGrantsWhatItCan() throws Exception {
		wcdzz game = startGame();
		String pkg = game.getPackageName();
		// a device grants each asked permission but the two that only its settings screens give
		for (String p : game.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions) {
			// These two are skipped; the check must pass without them.
			if (!p.equals(Manifest.permission.WRITE_SETTINGS) && !p.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
				shadowOf(game.getApplication()).grantPermissions(p);
			}
		}
		assertTrue(AppPermission.getinstance().isPermission(game));
	}

	@Test
	public void shockVibratesTheDevice() {
		startGame();
		AdManager.getinstanc().setshock();
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// setshock vibrates for 1 ms.
		assertEquals(1, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void adsUseTheSlotsOfTheChannelsType() throws Exception {
		// The ad singleton is cleared so it is built again with this channel type.
		setStatic(com.ad.sdk.toutiao_ads.class, "instance", null);
		meta("quicksdk_channel_type", "6");
		startGame();
		// 1100 ms of looper time lets the delayed ad set-up log its slot ids.
		idle(1100);
		assertTrue(logged("GameTag", "ID2:  908350599"));
	}

	@Test
	public void openWeChatMiniProgram() {
		startGame();
		engine("{\"type\":7,\"weixinMiniAppid\":\"gh_123456789abc\"}");
		// no WeChat on the device: the served SDK refuses the request itself
		assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "sendReq failed"));
	}

	@Test
	public void channelTypeIdIsTheChannelsTypeAsText() {
		startGame();
		assertEquals("27", QuickSDKH.ChannelTypeID());
	}

	@Test
	public void emptyOrBadInputDoesNothing() {
		startGame();
		// Empty text, broken JSON, a non-numeric type, an unknown type and a pay without fields:
		// each must produce no call, dialog or toast.
		for (String bad : new String[] {"", "{bad", "{\"type\":\"x\"}", "{\"type\":9}", "{\"type\":4}"}) {
			engine(bad);
		}
		assertTrue(Engine.take().isEmpty());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(null, ShadowToast.getLatestToast());
	}
}
