package cn.m4399.operate.control.accountcenter;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.m4399.operate.control.onekey.OneKeyLogin;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.Logger;

/**
 * Follows an authorize.do address to the login page it leads to (off the main thread), then opens
 * that page with the backup address beside it.
 */
class AuthorizeTask implements Runnable {
    private final LoginResultHandler handler;
    private final FtnnProgressDialog progress;
    private final String loginUrl;
    private final String backupUrl;

    AuthorizeTask(LoginResultHandler handler, FtnnProgressDialog progress, String loginUrl, String backupUrl) {
        this.handler = handler;
        this.progress = progress;
        this.loginUrl = loginUrl;
        this.backupUrl = backupUrl;
    }

    /**
     * This is a blocking network call, so it must run off the main thread.
     */
    @Override
    public void run() {
        // On a timeout after 10 s, an I/O error, a non-3xx answer or no Location header, loginUrl
        // itself is opened.
        String page = loginUrl;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(loginUrl).openConnection();
            // Redirects are not followed, so that the Location of the first answer can be read and
            // used as the page.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            String location = connection.getHeaderField("Location");
            if (connection.getResponseCode() / 100 == 3 && location != null) {
                // Location may be relative: a path like "/login" keeps the scheme and host of
                // loginUrl.
                page = new URL(new URL(loginUrl), location).toString();
            }
            connection.disconnect();
        } catch (IOException e) {
            Logger.warn("authorize %s: %s", loginUrl, e.getMessage());
        }
        final String resolved = page;
        // The progress dialog and the login UI must be touched on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
                // The one-key login first, when the SIM's operator has one; it leads here too.
                OneKeyLogin.login(handler.context, new Runnable() {
                    @Override
                    public void run() {
                        handler.accountCallback.openLoginPage(handler.context, resolved, backupUrl);
                    }
                });
            }
        });
    }
}
