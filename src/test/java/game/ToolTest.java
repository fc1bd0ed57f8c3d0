package game;

import static game.GameStart.idle;
import static game.GameStart.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lz.wcdzz.Tool;
import com.lz.wcdzz.wcdzz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The engine's Tool calls: the device's fields, each also shown in a toast. */
@RunWith(RobolectricTestRunner.class)
public class ToolTest {

	/**
	 * Robolectric answers getActiveNetworkInfo from this shadow, so the test chooses the network.
	 * A null info means there is no active network.
	 */
	private static void network(wcdzz game, NetworkInfo info) {
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	@Test
	public void sysMsgJoinsElevenFieldsAndToastsEach() {
		wcdzz game = startGame();
		int toasts = ShadowToast.shownToastCount();
		// A connected Wi-Fi network. TYPE_WIFI is 1, which is why field 6 and getNetworkType both
		// read "1" below.
		network(game, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		String[] fields = Tool.getSysMsg().split("----");
		idle(10);
		// two UUIDs, the SSID, the system version, the device type and name, the time
		assertEquals(toasts + 7, ShadowToast.shownToastCount());
		// The latest toast is the last field, so the toasts come in field order and end with field
		// 10.
		assertEquals(fields[10], ShadowToast.getTextOfLatestToast());
		assertEquals(11, fields.length);
		assertNotEquals(fields[0], fields[1]);
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), fields[3]);
		assertEquals(Build.MODEL, fields[5]);
		assertEquals("1", fields[6]);
		assertEquals("1", Tool.getNetworkType());
		assertEquals("null", fields[7]);
	}

	@Test
	public void networkTypeIsEmptyWithoutANetwork() {
		wcdzz game = startGame();
		// With no active network the type is an empty string, not the text "null" that field 7
		// carries.
		network(game, null);
		assertEquals("", Tool.getNetworkType());
	}
}
