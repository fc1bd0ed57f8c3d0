package game;

import static game.GameStart.meta;
import static game.GameStart.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.lz.wcdzz.TalkingTool;
import com.lz.wcdzz.wcdzz;

import com.tendcloud.tenddata.TalkingDataGA;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The engine's analytics calls reach the analytics stand-in, TalkingDataGA started by the game. */
@RunWith(RobolectricTestRunner.class)
public class TalkingToolTest {

	private static List<String> records() {
		// Records are written on the controller thread, so its looper is drained before the log is
		// read.
		shadowOf(TalkingDataGA.controllerThread.getLooper()).idle();
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingData")) {
			out.add(item.msg);
		}
		return out;
	}

	private static boolean has(List<String> records, String start) {
		for (String r : records) {
			if (r.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void eachCallReachesTheAnalyticsWithItsValues() {
		startGame();
		TalkingTool.beginLogPageView("shop");
		TalkingTool.endLogPageView("shop");
		// Parts are split on "======": account id, name, level.
		TalkingTool.setTDUserData("u1001======关羽======12");
		// Parts are split on "|||||": event id, then a key and its value.
		TalkingTool.userEventLog("buy|||||item|||||sword");
		// The second part chooses the record: 1 begins, 2 completes, 3 fails with the third part
		// as its reason.
		TalkingTool.setTDTaskData("m7======1");
		TalkingTool.setTDTaskData("m7======2");
		TalkingTool.setTDTaskData("m8======3======boss");
		// Order id, amount and virtual amount, recorded as 6.0 and 60.0.
		TalkingTool.setTDRecharge("o55======6======60");
		// Four parts give a purchase record and three parts give a use record.
		TalkingTool.setTDItem("potion======2======1======1.5");
		TalkingTool.setTDItem("potion======1======2");
		List<String> r = records();
		assertTrue(r.toString(), has(r, "page resume wcdzz"));
		assertTrue(r.contains("TCAgent.onPageStart shop"));
		assertTrue(r.contains("TCAgent.onPageEnd shop"));
		assertTrue(r.contains("TDGAAccount.setAccount u1001"));
		assertTrue(r.contains("TDGAAccount.setAccountName u1001 关羽"));
		assertTrue(r.contains("TDGAAccount.setLevel u1001 12"));
		assertTrue(r.contains("TCAgent.onEvent buy item {item=sword}"));
		assertTrue(r.toString(), has(r, "event buy {item=sword} u1001 "));
		assertTrue(r.contains("TDGAMission.onBegin m7 u1001"));
		assertTrue(r.contains("TDGAMission.onCompleted m7 u1001"));
		assertTrue(r.contains("TDGAMission.onFailed m8 boss u1001"));
		assertTrue(r.contains("TDGAVirtualCurrency.onChargeRequest o55 m4399 6.0 RMB 60.0 m4399 u1001"));
		assertTrue(r.contains("TDGAVirtualCurrency.onChargeSuccess o55 u1001"));
		assertTrue(r.contains("TDGAItem.onPurchase potion 2 1.5 u1001"));
		assertTrue(r.contains("TDGAItem.onUse potion 1 u1001"));
	}

	@Test
	public void appIdFromTheManifestKeepsItsPartAfterTheDash() {
		// as at a first start: nothing initialised, no context kept
		TalkingDataGA.sSDKInitialized.set(false);
		TalkingDataGA.appContext = null;
		// INTERNET is granted before the start, which is expected to record a start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// Only the part after the dash is kept: "wcdzz-5F3A" gives "5F3A", and getGameAppId gives
		// "game-5F3A".
		meta("TDGA_APP_ID", "wcdzz-5F3A");
		wcdzz game = startGame();
		List<String> r = records();
		assertTrue(r.toString(), has(r, "start 5F3A m4399 "));
		assertEquals("game-5F3A", TalkingDataGA.getGameAppId(game));
	}
}
