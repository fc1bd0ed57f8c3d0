package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.control.accountcenter.LoadErrorListener;
import cn.m4399.operate.control.accountcenter.LoginUrlHandler;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * The web login page (extra login_url, else the backup address). LoginUrlHandler is its client:
 * it takes the page's single sign-on result (an address with refresh_token) and its login result
 * (the OAuth2 redirect, an address with code and state), and is the page's JavaScript interface
 * "m4399Login" for a result the page hands over itself.
 */
public class LoginActivity extends Activity {
    private LoginUrlHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ResourceUtils.getString("m4399_ope_login"));
        handler = new LoginUrlHandler(this);
        handler.setListener(new LoadErrorListener() {
            @Override
            public void onLoadError(String description) {
                DialogUtils.showMessage(LoginActivity.this, description);
            }
        });
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(handler, "m4399Login");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return intercept(request.getUrl());
            }

            // Older WebViews call only this String variant and newer ones the request variant, so
            // both route to intercept.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return intercept(Uri.parse(url));
            }
        });
        setContentView(webView);
        String url = getIntent().getStringExtra("login_url");
        webView.loadUrl(url != null ? url : getIntent().getStringExtra("backup_url"));
    }

    /**
     * Returning true stops the WebView from loading the address. Only result addresses are caught;
     * every other address loads as usual.
     */
    private boolean intercept(Uri uri) {
        // Opaque addresses such as mailto: have no query, and getQueryParameter throws on them.
        if (!uri.isHierarchical()) {
            return false;
        }
        String refreshToken = uri.getQueryParameter("refresh_token");
        // A single sign-on result wins over a login result when one address carries both.
        if (refreshToken != null) {
            handler.onSSOLoginSuccess(refreshToken, uri.getQueryParameter("device"),
                    uri.getQueryParameter("state"), "third".equals(uri.getQueryParameter("source")));
            return true;
        }
        if (uri.getQueryParameter("code") != null && uri.getQueryParameter("state") != null) {
            handler.setUrl(uri.toString(), uri.getQueryParameter("state"));
            handler.interceptUrl(uri.toString());
            return true;
        }
        return false;
    }
}
