package cn.m4399.operate.ui;

import static cn.m4399.operate.ui.UserCenterTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import cn.m4399.operate.screenshot.ScreenshotPath;
import cn.m4399.operate.screenshot.ShareDialog;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.DialogShareWarn;

/**
 * Native graphics lets the PNG files written with ImageIO decode as real images of their stated
 * size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotShareTest {
    /**
     * Static because Robolectric, not the test, creates Images, and its query reads the path from
     * here.
     */
    static String shot;
    private Activity game;

    /** The device's image store, holding one new screenshot. */
    public static class Images extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query, whatever its selection, answers one row: this test's screenshot, dated now,
         * so it reads as just taken.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN});
            // Id 7 is the one the pick test appends to the image Uri, so resolving that pick leads
            // to this row's path.
            cursor.addRow(new Object[]{7, shot, System.currentTimeMillis()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored: the answer is the given Uri with a fixed row id appended.
            return Uri.withAppendedPath(uri, "8");
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        game = start();
        // Registered under the MediaStore authority so that queries of the image store reach
        // Images.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        // statics outlive a test: no dialog of an earlier test counts as showing
        ShareDialog.showing = false;
        // A private static: reset by reflection, or a warning shown in an earlier test would still
        // count.
        java.lang.reflect.Field warned = DialogShareWarn.class.getDeclaredField("warnShown");
        warned.setAccessible(true);
        warned.set(null, false);
        // With no path left over, the later path assertions prove that this test's screenshot set
        // it.
        ScreenshotPath.setPath(null);
        // a screenshot: a picture of the screen's size, under a screenshot's name
        int width = game.getResources().getDisplayMetrics().widthPixels;
        int height = game.getResources().getDisplayMetrics().heightPixels;
        File file = new File(File.createTempFile("shots", "").getPath() + "-Screenshot_1.png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        shot = file.getPath();
    }

    /**
     * A package under QQ's name in the shadow package manager, so the share dialog can list QQ as
     * a target.
     */
    private void installQq() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(game.getPackageManager()).installPackage(qq);
    }

    private void screenshot() {
        // A change notice on the external image Uri stands for a new screenshot; the 700 ms of
        // looper time let delayed work posted for it run.
        game.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        idle(700);
    }

    @Test
    public void screenshotShowsTheWarningThenTheShareDialog() throws Exception {
        login("kate");
        installQq();
        screenshot();
        assertTrue(dialog(DialogShareWarn.class).isShowing());
        assertEquals(shot, ScreenshotPath.getPath());

        view(dialog(DialogShareWarn.class).getWindow().getDecorView(), "get_tv").performClick();
        AdapterView<?> targets = (AdapterView<?>) view(dialog(ShareDialog.class).getWindow().getDecorView(), "share_channel_gv");
        assertEquals(2, targets.getAdapter().getCount()); // the game box, QQ
        // Position 1 is QQ, after the game box at 0.
        targets.performItemClick(null, 1, 1);
        Intent send = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mobileqq", send.getComponent().getPackageName());
        dialog(ShareDialog.class).dismiss();
    }

    @Test
    public void aScreenshotWithoutARunningActivityShowsNoWarning() throws Exception {
        login("nora");
        // Finished first, so the screenshot arrives with no running activity.
        game.finish();
        screenshot();
        assertNull(dialog(DialogShareWarn.class));
    }

    @Test
    public void aShareWithoutScreenshotSendsNoStream() throws Exception {
        login("nina");
        installQq();
        // Opened directly, with no screenshot taken in this test.
        ShareDialog.show(game, false);
        ((AdapterView<?>) view(dialog(ShareDialog.class).getWindow().getDecorView(), "share_channel_gv"))
                .performItemClick(null, 1, 1);
        Intent send = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", send.getComponent().getPackageName());
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
        dialog(ShareDialog.class).dismiss();
    }

    @Test
    public void pickedImageReachesTheShareDialog() throws Exception {
        login("liam");
        UserCenterActivity center = open(UserCenterActivity.class, new Intent());
        ShareDialog.show(center, true);
        view(dialog(ShareDialog.class).getWindow().getDecorView(), "share_img").performClick();
        Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The picked image's bytes come from an in-memory 40×30 PNG, not from the screenshot file.
        shadowOf(center.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(shot, ScreenshotPath.getPath());
    }

    @Test
    public void warningsStopOnceThePlayerOptsOut() throws Exception {
        login("mia");
        // Three warnings, each touched before the next screenshot; the fourth still shows and
        // offers the opt-out.
        for (int i = 0; i < 3; i++) {
            screenshot();
            dialog(DialogShareWarn.class).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        screenshot();
        DialogShareWarn warning = dialog(DialogShareWarn.class);
        assertTrue(warning.isShowing());
        view(warning.getWindow().getDecorView(), "no_warn").performClick();
        screenshot();
        // With no new warning, dialog() returns the opted-out one, which must now be closed.
        assertFalse(dialog(DialogShareWarn.class).isShowing());
    }
}
