package game;

import static game.GameStart.idle;
import static game.GameStart.meta;
import static game.GameStart.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lz.wcdzz.ExcuseManagement;
import com.lz.wcdzz.wcdzz;

import device.Engine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The engine's share calls (New_beginShar) and the share SDK's callback screens. */
@RunWith(RobolectricTestRunner.class)
public class ShareToolTest {

	/**
	 * Title and text are "part--------part". The text shared is the part after the separator. The
	 * card's title and description are the parts before it.
	 */
	private static String share(int type, String remove) throws Exception {
		JSONObject json = new JSONObject();
		json.put("Share_Type", type);
		json.put("Share_Title", "武侠--------title");
		json.put("Share_Text", "来玩--------快来一起玩");
		json.put("Share_WebDownUrl", "http://example.com/down");
		// With no video URL, a web card of the download URL is shared.
		json.put("Share_VidoUrl", "");
		json.put("Share_Icon", "http://example.com/icon.png");
		// Platforms to leave off the board, joined by "@".
		json.put("Remove_Share_Name", remove);
		json.put("Share_Image", "/sdcard/shot.png");
		return json.toString();
	}

	private static String lastShare() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UMShare");
		return logs.get(logs.size() - 1).msg;
	}

	/** The buttons of the share board on top. */
	private static List<Button> board() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The board's buttons are the children of the first view inside its custom area.
		LinearLayout buttons = (LinearLayout) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		List<Button> out = new ArrayList<Button>();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			out.add((Button) buttons.getChildAt(i));
		}
		return out;
	}

	private static List<String> names(List<Button> buttons) {
		List<String> out = new ArrayList<String>();
		for (Button b : buttons) {
			out.add(b.getText().toString());
		}
		return out;
	}

	@Test
	public void directSharesReachTheirPlatformWithTheWebCard() throws Exception {
		startGame();
		String[] platforms = {"QQ", "WEIXIN", "SINA"};
		// Types 2 to 4 share straight to one platform each, taken from platforms[type - 2].
		for (int type = 2; type <= 4; type++) {
			String platform = platforms[type - 2];
			ExcuseManagement.New_beginShar(share(type, ""));
			idle(10);
			assertEquals(platform + " text=快来一起玩 media=web[http://example.com/down title=武侠 description=来玩 thumb=image[http://example.com/icon.png]]", lastShare());
			assertEquals(platform + " 分享成功", ShadowToast.getTextOfLatestToast());
			assertEquals("[onshareGameSuccess " + platform + "]", Engine.take().toString());
		}
	}

	@Test
	public void boardLeavesOutTheRemovedPlatforms() throws Exception {
		startGame();
		ExcuseManagement.New_beginShar(share(0, "QZONE@SINA"));
		idle(10);
		List<Button> buttons = board();
		assertEquals("[QQ, WEIXIN, WEIXIN_CIRCLE]", names(buttons).toString());
		// Index 2 on this board is WEIXIN_CIRCLE.
		buttons.get(2).performClick();
		idle(10);
		assertTrue(lastShare().startsWith("WEIXIN_CIRCLE text=快来一起玩 media=web[http://example.com/down"));
		assertEquals("[onshareGameSuccess WEIXIN_CIRCLE]", Engine.take().toString());
	}

	@Test
	public void meizuBoardHasNoSina() throws Exception {
		// This channel's board drops SINA even with nothing removed.
		meta("plantform_name", "meizu");
		startGame();
		ExcuseManagement.New_beginShar(share(0, ""));
		idle(10);
		assertEquals("[QQ, QZONE, WEIXIN, WEIXIN_CIRCLE]", names(board()).toString());
	}

	@Test
	public void imageShareGoesThroughTheBoard() throws Exception {
		startGame();
		ExcuseManagement.New_beginShar(share(1, "QZONE"));
		idle(10);
		List<Button> buttons = board();
		assertEquals("[QQ, SINA, WEIXIN, WEIXIN_CIRCLE]", names(buttons).toString());
		buttons.get(0).performClick();
		idle(10);
		// An image share carries no text, only the image path.
		assertEquals("QQ text=null media=image[/sdcard/shot.png]", lastShare());
		assertEquals("[onshareGameSuccess QQ]", Engine.take().toString());
	}

	@Test
	public void textWithoutItsSeparatorSharesNothing() throws Exception {
		startGame();
		// Text with no separator must share nothing and report nothing.
		ExcuseManagement.New_beginShar(share(2, "").replace("来玩--------快来一起玩", "来玩"));
		idle(10);
		assertTrue(Engine.take().isEmpty());
		assertTrue(ShadowLog.getLogsForTag("UMShare").isEmpty());
	}

	@Test
	public void callbackScreensAreDeclaredAndStart() throws Exception {
		String[] screens = {"com.lz.wcdzz.WBShareActivity", "com.lz.wcdz.mz.WBShareActivity", "com.ralsanex.wcdzz.coolpad.WBShareActivity",
			"com.lz.wcdz.mz.wxapi.WXEntryActivity", "com.ralsanex.wcdzz.coolpad.wxapi.WXEntryActivity"};
		for (String name : screens) {
			ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), name);
			// Each callback screen must be exported and must finish as soon as it starts.
			assertTrue(name, RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).exported);
			Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
			assertTrue(name, screen.isFinishing());
		}
	}
}
