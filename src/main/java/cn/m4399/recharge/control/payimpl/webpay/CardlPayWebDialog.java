/*
 * Shows a card payment page in a full-screen, non-cancelable DialogFragment whose WebView loads
 * the URL passed to newInstance. The view stays hidden behind a progress dialog until a page
 * finishes loading. Each page start is checked by onPageStarted. A URL with pay_info_display.php
 * reports PENDING. One with ac=display is passed to onResultUrl. Anything else counts as still
 * recharging. A load error reports FAILED. Each outcome goes through finishPage, which closes the
 * dialog and sets finished, so onCancel and later page starts report nothing further. setListener
 * must be called before loading begins.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayResultListener;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * 显示支付页面的dialog
 */
public class CardlPayWebDialog extends DialogFragment {
    private View rootView;

    /**
     * Dereferenced without a null check by onCancel and the web client, so it must be set before
     * the dialog is shown.
     */
    private PayResultListener listener;
    private FtnnProgressDialog progressDialog;
    /**
     * Becomes true in finishPage once an outcome has been delivered. onCancel and onPageStarted
     * check it to avoid reporting a second outcome.
     */
    private boolean finished = false;

    @Override
    public void onCancel(DialogInterface dialog) {
        if (!finished) {
            listener.onCancelled();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses a translucent full-screen theme with no title. setCancelable(false) keeps the back
        // key and outside touches from dismissing it.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the host activity is judged expired, this falls back to the base view and skips
        // inflation, the progress dialog and the page load.
        if (ActivityChecker.finishIfExpired(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceUtils.getLayout("m4399_rec_page_pay_web"), container, false);
        // Starts as an unshown placeholder. onPageStarted replaces it with a shown progress
        // dialog. finishPage sets it to null, after which no progress dialog appears again.
        progressDialog = new FtnnProgressDialog(getActivity());
        initWebView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 创建一个新的实例
     *
     * @param url 需要加载的地址
     * @return CardlPayWebDialog
     */
    public static CardlPayWebDialog newInstance(String url) {
        // The URL travels in the fragment arguments under the "url" key, which initWebView reads
        // back.
        Bundle arg = new Bundle();
        arg.putString("url", url);
        CardlPayWebDialog dialog = new CardlPayWebDialog();
        dialog.setArguments(arg);
        return dialog;
    }

    public void setListener(PayResultListener listener) {
        this.listener = listener;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        WebView webView = (WebView) rootView.findViewById(ResourceUtils.getId("pay_webview"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new CardPayWebViewClient());
        // Stays hidden until onPageFinished, so while the page loads only the progress dialog is
        // visible.
        webView.setVisibility(View.INVISIBLE);

        webView.loadUrl(getArguments().getString("url"));
    }

    private boolean urlContains(String url, String param) {
        return NetworkUtils.containsParam(url, param);
    }

    private class CardPayWebViewClient extends WebViewClient {
        private void finishPage(WebView view) {
            view.stopLoading();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            dismiss();
            CardlPayWebDialog.this.finished = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.info("onPageStarted: " + url);

            // Once finished, any further navigation is stopped at once and produces no callback.
            if (finished) {
                finishPage(view);
                return;
            }

            // Markers are tested in order, so a URL containing both pay_info_display.php and
            // ac=display reports PENDING, not onResultUrl.
            if (urlContains(url, "pay_info_display.php")) {
                listener.onResult(PayResult.PENDING, PayResult.getMessage(PayResult.PENDING));
                finishPage(view);

            } else if (urlContains(url, "ac=display")) {
                listener.onResultUrl(url);
                finishPage(view);

            } else {
                String msg = ResourceUtils.getString("m4399_rec_on_recharging");
                // A new dialog is shown only when none is showing, so redirects do not stack
                // dialogs. After finishPage the field is null and this is skipped.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog = FtnnProgressDialog.showProgress(getActivity(), msg);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reveals the web view that initWebView hid, on the first and every later finished
            // page.
            view.setVisibility(View.VISIBLE);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error ends the flow as FAILED with the online-payment failure message.
            listener.onResult(PayResult.FAILED,
                    ResourceUtils.getString("m4399_rec_result_failed_pay_online"));
            finishPage(view);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // The only button cancels the handler, so the failing load is aborted. No result is
            // sent to the listener from here.
            new AlertDialog.Builder(view.getContext())
                    .setTitle(ResourceUtils.getString("m4399_ope_ssl_error"))
                    .setMessage(ResourceUtils.getString("m4399_ope_ssl_error_code"))
                    .setNegativeButton(ResourceUtils.getString("m4399_ope_cancel"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            handler.cancel();
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }
}
