package cn.m4399.operate.ui.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.v4.app.FragmentActivity;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import cn.m4399.operate.control.accountcenter.AccountHelper;

/**
 * What a CustomWebFragment tells its owner. By default closing goes one page back (or ends the
 * host when the page is its only one), and a page with a certificate error is not loaded.
 */
public class CustomWebListener {

    /**
     * Does nothing once the page is detached from its activity.
     */
    public void onClose(CustomWebFragment page) {
        FragmentActivity activity = page.getActivity();
        if (activity != null) {
            AccountHelper.popFragment(activity);
        }
    }

    public void onLoadResource(CustomWebFragment page, WebView view, String url) {
    }

    public void onPageStart(CustomWebFragment page) {
    }

    public void onPageStarted(CustomWebFragment page, WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(CustomWebFragment page, WebView view, String url) {
    }

    public void onReceivedError(CustomWebFragment page, WebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * A page whose certificate fails is never loaded. A subclass that overrides this decides for
     * itself.
     */
    public void onReceivedSslError(CustomWebFragment page, WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    /**
     * false lets the WebView load every address itself.
     */
    public boolean shouldOverrideUrlLoading(CustomWebFragment page, WebView view, String url) {
        return false;
    }
}
