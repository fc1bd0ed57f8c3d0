package game;

import static game.GameStart.idle;
import static game.GameStart.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.lz.wcdzz.CaptureActivity;
import com.lz.wcdzz.ExcuseManagement;
import com.lz.wcdzz.wcdzz;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import device.Engine;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The engine's device, codec and QR calls on ExcuseManagement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExcuseManagementTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void deviceCallsAnswerFromTheDeviceAndTheManifest() {
		// Set before startGame so the Android ID the game reads contains this value.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6a7b8");
		wcdzz game = startGame();
		assertEquals("m4399", ExcuseManagement.getPlantFormName());
		assertEquals("quicksdk", ExcuseManagement.getAccountPlantform());
		assertEquals("0", ExcuseManagement.getisNotchInScreen());
		// Reading the notch value also sends it to the engine.
		assertTrue(Engine.take().contains("NotchInScreen 0"));
		assertTrue(ExcuseManagement.getAndroidID().contains("a1b2c3d4"));
		assertTrue(ExcuseManagement.getEquipInfo().startsWith("{\"networkType\":"));

		ExcuseManagement.copyWordToPasteboard("invite-2048");
		// The copy is posted to the main thread; idle runs it.
		idle(10);
		ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite-2048", clip.getPrimaryClip().getItemAt(0).getText().toString());

		ExcuseManagement.openWebUrlInBrowser("http://example.com/news");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/news", view.getDataString());

		ExcuseManagement.exitApplication();
		assertTrue(game.isFinishing());
	}

	@Test
	public void codecGivesTheInputBackOnTheSecondCall() {
		// The codec is its own inverse: coding twice gives back the input, non-ASCII text
		// included.
		String lua = "{name=\"关羽\",lv=12}";
		String coded = ExcuseManagement.javaEnOrDecryptionString(lua);
		assertNotEquals(lua, coded);
		assertEquals(lua, ExcuseManagement.javaEnOrDecryptionString(coded));
		// '?' is the one character whose XOR with the key is 0: it stays as it is.
		assertEquals("?", ExcuseManagement.javaEnOrDecryptionString("?"));
	}

	@Test
	public void createQrWritesA300SquarePngThatDecodesToTheText() throws Exception {
		startGame();
		File png = new File(dir.getRoot(), "qr.png");
		// The text and the output path are joined by "===".
		ExcuseManagement.CreateQr("https://example.com/invite?code=42===" + png.getPath());
		BufferedImage image = ImageIO.read(png);
		assertEquals(300, image.getWidth());
		assertEquals(300, image.getHeight());
		int[] pixels = image.getRGB(0, 0, 300, 300, null, 0, 300);
		for (int i = 0; i < pixels.length; i++) {
			// seen on white, as a page shows it: the background is transparent
			pixels[i] = (pixels[i] >>> 24) == 0 ? 0xffffffff : pixels[i];
		}
		// The decoder reads opaque pixels, hence the white fill above.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)))).getText();
		assertEquals("https://example.com/invite?code=42", text);

		File none = new File(dir.getRoot(), "none.png");
		// An empty text writes no file.
		ExcuseManagement.CreateQr("===" + none.getPath());
		assertFalse(none.exists());
	}

	@Test
	public void createQrIntoAMissingFolderWritesNothing() {
		startGame();
		File png = new File(dir.getRoot(), "missing/qr.png");
		// The missing folder is not created, and no file is written.
		ExcuseManagement.CreateQr("hello===" + png.getPath());
		assertFalse(png.exists());
	}

	@Test
	public void doScanQrOpensTheScanner() {
		wcdzz game = startGame();
		ExcuseManagement.doScanQr("");
		// The scanner is started from a post on the main thread; idle runs it.
		idle(10);
		Intent scan = shadowOf(game).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity scanner = org.robolectric.Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		assertNotNull(scanner.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner));
	}
}
