package game;

import static game.GameStart.awaitEngine;
import static game.GameStart.idle;
import static game.GameStart.startGame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.lz.wcdzz.AlioosManager;
import com.lz.wcdzz.ExcuseManagement;
import com.lz.wcdzz.wcdzz;

import device.Engine;
import device.GameToolsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The head icon: the photo picked and cropped (openPhoto), then uploaded (uploadHeadIcon). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadIconTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void pickedPhotoIsCroppedAndSavedAtPath() throws Exception {
		wcdzz game = startGame();
		File photo = dir.newFile("photo.png");
		// A 400×300 photo: the 300×300 centre square spans columns 50 to 349. It is expected
		// scaled to 200×200, so the red pixel at (0, 0) falls outside it.
		Bitmap wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.BLUE);
		wide.setPixel(0, 0, Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			wide.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The folder is not created here; openPhoto must create it before it saves.
		File icons = new File(dir.getRoot(), "icons");
		// The argument is "file name===folder".
		ExcuseManagement.openPhoto("head.png===" + icons.getPath());
		// The pick intent is started from the main looper, so it only shows up after idling.
		idle(10);
		ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked photo arrives as a file URI, as a gallery result would.
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		File saved = new File(icons, "head.png");
		byte[] png = Files.readAllBytes(saved.toPath());
		Bitmap icon = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(200, icon.getWidth());
		assertEquals(200, icon.getHeight());
		// the centre square: the red corner pixel is cut off
		assertEquals(Color.BLUE, icon.getPixel(0, 0));
		assertEquals(saved.getPath(), AlioosManager.getInstance().getHeadIconPath());
		// take() also clears the recorded calls, so exactly this one callback is expected.
		assertEquals("[onOpenPhoto OpenSuccess]", Engine.take().toString());
	}

	@Test
	public void cancelledPickSavesNothing() {
		wcdzz game = startGame();
		File icons = new File(dir.getRoot(), "icons");
		ExcuseManagement.openPhoto("head.png===" + icons.getPath());
		idle(10);
		ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		// A cancelled pick carries no data intent; it must fail without writing the file.
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertFalse(new File(icons, "head.png").exists());
		assertEquals("[onOpenPhoto OpenFailed]", Engine.take().toString());
	}

	@Test
	public void uploadStoresTheIconUnderHeadIcon() throws Exception {
		GameToolsServer.install();
		startGame();
		File icon = dir.newFile("u42.png");
		// Only the start of a PNG signature followed by junk: the upload is expected to send these
		// exact bytes, not a decoded image.
		Files.write(icon.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		ExcuseManagement.uploadHeadIcon("u42.png===" + dir.getRoot().getPath());
		// The upload reports from a worker thread, so the looper is polled until its call arrives.
		assertTrue(awaitEngine("onOpenPhoto UploadSuccess").contains("onOpenPhoto UploadSuccess"));
		// The stored key is "headIcon/" followed by the file name.
		assertArrayEquals(Files.readAllBytes(icon.toPath()), GameToolsServer.objects.get("headIcon/u42.png"));
	}

	@Test
	public void uploadOfAMissingFileFails() throws Exception {
		GameToolsServer.install();
		startGame();
		ExcuseManagement.uploadHeadIcon("gone.png===" + dir.getRoot().getPath());
		assertTrue(awaitEngine("onOpenPhoto UploadFailed").contains("onOpenPhoto UploadFailed"));
		// A missing file must leave no object behind.
		assertFalse(GameToolsServer.objects.containsKey("headIcon/gone.png"));
	}
}
