package cn.m4399.operate.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a file a page offers for download to the system (the browser or the download manager).
 */
public class DownloadHelper {

    public static void download(Activity activity, String url) {
        // The system picks the app for the url. If none can take it, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
