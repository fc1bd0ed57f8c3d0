/*
 * Full-screen dialog that loads a URL into a WebView, under a navigation bar and a progress bar.
 * onCreate wires the views, configures JavaScript, the user agent, caching and mixed-content
 * rules, attaches a JavaScript bridge and starts loading. Back presses and the nav bar's left
 * button step back through page history before closing. Links to another host are handed to an
 * external app. When the window detaches the WebView is stopped and destroyed, and registering a
 * dismiss listener wipes history, cache and cookies.
 */
package cn.m4399.operate.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.device.AccountInfo;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.thirdparty.smoothprogressbar.SmoothProgressBar;
import cn.m4399.recharge.utils.common.ResourceUtils;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * @Description Webview 宿主
 */

public class WapDialog extends Dialog {

    private WebView webView;
    /**
     * Optional; when empty, the nav bar shows the generic back label.
     */
    private String title;
    private String url;
    private SmoothProgressBar progressBar;

    public WapDialog(@NonNull Context context, String url) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.url = url;
    }

    public WapDialog(@NonNull Context context, String url, String title) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.url = url;
        this.title = title;
    }

    /**
     * Walks back through the page history first and closes only when there is no history left.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            dismiss();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("m4399_ope_fragment_webview"));
        progressBar = (SmoothProgressBar) findViewById(ResourceUtils.getId("smooth_progressbar"));
        webView = (WebView) findViewById(ResourceUtils.getId("webview_browser"));
        CommonNavView view = (CommonNavView) findViewById(ResourceUtils.getId("webview_nav"));
        view.hideRightButton();
        view.setLeftText(TextUtils.isEmpty(title) ? ResourceUtils.getString("m4399_ope_back") : title);
        // The left nav button goes through onBackPressed, so it follows the same history rule.
        view.setINavListener(new CommonNavView.INavListener() {
            @Override
            public void onLeftClick() {
                WapDialog.this.onBackPressed();
            }

            @Override
            public void onRightClick() {

            }
        });

        findViewById(ResourceUtils.getId("webview_back_btn")).setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // addJavascriptInterface
        webView.addJavascriptInterface(new UserJsInterface(), "operateSDK");

        // set UserAgent UA
        String userAgent = webSettings.getUserAgentString();
        // Two fixed tokens are appended after a space, so servers and scripts see the stock agent
        // followed by an SDK marker.
        userAgent += " 4399android 4399OperateSDK";
        webSettings.setUserAgentString(userAgent);
        //设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        // Every load goes to the network, and no cached copy is used.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A wide viewport combined with overview mode scales the page to fit the screen width.
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // setMixedContentMode exists from API 21, which is above KITKAT_WATCH (20); this setting
        // blocks HTTP resources on HTTPS pages.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hides the bar once progress reaches 100.
                if (newProgress > 99) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page whose title matches the localized error title counts as a failed load: a
                // message is shown, then the WebView goes back one page or, with no history, the
                // dialog closes.
                if (SdkContext.getInstance().getAppContext().getResources().getString(ResourceUtils.getStringId("m4399_ope_web_error_title")).equals(title)) {
                    DialogUtils.showMessage(SdkContext.getInstance().getAppContext(), ResourceUtils.getString("m4399_ope_error_known"));
                    if (webView.canGoBack()) {
                        webView.stopLoading();
                        webView.goBack();
                    } else {
                        dismiss();
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Only pages of the dialog's own host get the bridge; any other link opens outside.
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(link).getHost())) {
                    return false;
                }
                // Links to another host go to whichever app handles ACTION_VIEW; if no app does,
                // the error is printed and true still keeps the WebView from loading the link
                // itself.
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            // Stopping before destroy ends any load still in progress; the WebView cannot be used
            // after destroy.
            webView.stopLoading();
            webView.destroy();
        }
    }

    /**
     * Clearing runs when a listener is registered, not when the dialog is dismissed.
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        clearWebData();
    }

    private void clearWebData() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);
        }
        // CookieManager is process-wide, so removing all cookies affects every WebView in the app,
        // not only this one.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    public class UserJsInterface {

        @JavascriptInterface
        public String getUser() {
            AccountInfo accountInfo = SdkContext.getInstance().getAccountInfo();
            String straccountInfo = "";
            try {
                // The result has the form {"uid":…,"accessToken":…,"clientId":…}; on JSONException
                // the empty string is returned instead.
                straccountInfo = new JSONStringer().object().key("uid").value(accountInfo.getUid())
                        .key("accessToken").value(accountInfo.getAccessToken())
                        .key("clientId").value(SdkContext.getInstance().getGameConfig().getClientId())
                        .endObject()
                        .toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return straccountInfo;
        }
    }
}
