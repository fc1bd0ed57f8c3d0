/*
 * Watches the internal and external image tables of MediaStore and, when a new screenshot appears
 * while a logout is pending, records its path and asks DialogShareWarn to show. Building the
 * object registers both observers at once, and stop() removes them again. Each change runs a chain
 * of checks on the main thread: sharing is enabled, the warning is due, the newest row added in
 * the last five seconds is read, and its path and pixel size are tested. A passing image is stored
 * in ScreenshotPath. Message 2002 is then posted to mainHandler, which makes the dialog call.
 */
package cn.m4399.operate.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import cn.m4399.operate.control.accountcenter.AccountCenterManager;
import cn.m4399.operate.device.GameInfo;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.widget.DialogShareWarn;

public class ScreenshotObserver {
    /**
     * Columns read from the queried row: the file path and the time taken, both passed on to
     * onNewImage.
     */
    private static final String[] MEDIA_COLUMNS = new String[]{
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN
    };
    /**
     * Substrings looked for in the lowercased path; one match is enough and the order does not
     * matter.
     */
    private static final String[] SCREENSHOT_KEYWORDS = {
            "screenshot",
            "screen_shot", "screen-shot", "screen shot",
            "screencapture",
            "screen_capture", "screen-capture", "screen capture",
            "screencap",
            "screen_cap", "screen-cap", "screen cap",
            "截屏"
    };

    // 应用的上下文
    private Context context;
    // 内部屏幕截图
    private ContentObserver internalObserver;
    // 外部屏幕截图
    private ContentObserver externalObserver;

    /**
     * Bound to the main looper, so both observers' onChange callbacks and the 2002 message that
     * opens the warning all run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2002) {
                DialogShareWarn.showIfNeeded();
            }
            super.handleMessage(msg);
        }
    };

    public ScreenshotObserver(Context context) {
        this.context = context;
        // Each observer keeps the table Uri it watches so that onChange queries that same table.
        internalObserver = new MediaObserver(context, MediaStore.Images.Media.INTERNAL_CONTENT_URI, mainHandler);
        externalObserver = new MediaObserver(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mainHandler);
        // With notifyForDescendants set to false, only notifications for these exact table Uris
        // reach the observers.
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, internalObserver);
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, externalObserver);
    }

    /** Stops watching, as on logout. */
    public void stop() {
        // Both observers are removed; the context stays held by this object.
        context.getContentResolver().unregisterContentObserver(internalObserver);
        context.getContentResolver().unregisterContentObserver(externalObserver);
    }

    private class MediaObserver extends ContentObserver {
        private Uri uri;

        public MediaObserver(Context context, Uri uri, Handler handler) {
            super(handler);
            // Rewrites the outer context field with the context the outer constructor already
            // stored.
            ScreenshotObserver.this.context = context;
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // 分享开关开启

            GameInfo gameInfo = SdkContext.get().getGameInfo();
            // A missing GameInfo or disabled sharing stops the chain before any query runs.
            if (gameInfo != null && gameInfo.isShareEnabled()) {
                if (shouldShowWarn()) {
                    queryLatestImage(uri);
                }
            }
        }
    }

    /**
     * True only when a logout is pending and the current user's closed count is below
     * Integer.MAX_VALUE.
     */
    private boolean shouldShowWarn() {
        return AccountCenterManager.isPendingLogout()
                && DialogShareWarn.getClosedCount(
                SdkContext.get().getUserInfo().getUid()) < Integer.MAX_VALUE;
    }

    private void queryLatestImage(Uri uri) {
        // DATE_ADDED is in seconds, so only rows added within the last 5 seconds count. They come
        // newest first, and only the first row is read.
        long currentTime = System.currentTimeMillis() / 1000;
        Cursor cursor = null;
        try {
            // Both bounds are inclusive; at currentTime 1000 the rows kept have DATE_ADDED from
            // 995 to 1000.
            cursor = context.getContentResolver()
                    .query(
                            uri,
                            MEDIA_COLUMNS,
                            MediaStore.Images.ImageColumns.DATE_ADDED + " <= ? " +
                                    "and " + MediaStore.Images.ImageColumns.DATE_ADDED + " >= ?",
                            new String[]{String.valueOf(currentTime), String.valueOf(currentTime - 5)},
                            MediaStore.Images.ImageColumns.DATE_ADDED + " desc"
                    );
            // A null cursor ends the method with nothing reported.
            if (cursor == null) {
                return;
            }
            if (cursor.moveToFirst()) {
                int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int dateTakenColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                String data = cursor.getString(dataColumnIndex);
                long dateTaken = cursor.getLong(dateTakenColumnIndex);
                onNewImage(data,dateTaken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void onNewImage(String data, long dateTaken) {
        // The name is checked first, so the file is only decoded when its path already looks like
        // a screenshot.
        if(isScreenshotName(data) && isSizeMatchingScreen(data)){
            Log.d("4399SDK",data + " " + dateTaken);
            ScreenshotPath.setPath(data);
            mainHandler.sendEmptyMessage(2002);
        }else{
            Log.d("4399SDK","Not screenshot event");
        }
    }

    /**
     * The path must contain .jpg, .jpeg or .png anywhere, plus one keyword;
     * "/Pictures/Screenshots/Screenshot_1.png" lowercases to contain ".png" and "screenshot", so
     * it passes.
     */
    private boolean isScreenshotName(String path){
        path = path.toLowerCase();
        if(path.contains(".jpg") || path.contains(".jpeg") | path.contains(".png")){
            for(String keyword : SCREENSHOT_KEYWORDS){
                if(path.contains(keyword)){
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSizeMatchingScreen(String path){
        try {
            // The whole file is decoded; if decodeFile returns null, getWidth throws, the catch
            // runs and the method falls through to true.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

            // 宽高都匹配
            if (isNear(screenWidth, width) &&
                    isNear(screenHeight, height)) {
                return true;
            }
            // 横竖切换也可以
            if (isNear(screenHeight, width) &&
                    isNear(screenWidth, height)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The size could not be checked, so the image is not rejected
        return true;
    }

    private boolean isNear(int screenSize, int imageSize) {
        // Strict bounds: for a 1080 px screen side, an image side of 781 to 1379 passes, while 780
        // or 1380 fails.
        return imageSize > screenSize - 300 && imageSize < screenSize + 300;
    }

}
