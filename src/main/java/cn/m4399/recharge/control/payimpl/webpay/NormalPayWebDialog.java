/*
 * Shows a full-screen dialog holding a WebView that loads a payment page and turns page
 * navigation, load errors and a confirmed back press into calls on a PayCallback. newInstance
 * packs the url and ids into the arguments, and the caller then sets the callback. onCreateView
 * builds the view, the progress dialog and a back-key guard. PayWebViewClient watches each page
 * start for marker urls, reports the matching result and closes the dialog through finishPayment.
 * The finished flag is shared by the key listener, onCancel and the client, so that once a result
 * or cancel has gone out no further cancel is reported.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.common.control.BaseDialog;
import cn.m4399.operate.stats.EventLogger;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalPayWebDialog extends DialogFragment {

    /**
     * Must be set through setCallback before the dialog is shown, because every report uses it
     * without a null check.
     */
    private PayCallback callback;
    private View contentView;
    /**
     * Set once a result or cancel has been reported; onCancel, the back-key guard and
     * onPageStarted read it to avoid reporting twice.
     */
    private boolean finished = false;
    /**
     * Created only when an activity is attached, so every use checks it for null; finishPayment
     * sets it to null after dismissing it.
     */
    private FtnnProgressDialog progressDialog;

    /**
     * Reports a cancel only if nothing was reported yet, so cancelling after finishPayment or
     * after a confirmed back press stays silent.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (!finished) {
            callback.onCancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent full-screen theme without a title, so the web page fills the whole screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the activity is judged expired, the web view is neither inflated nor loaded and the
        // base view is returned instead.
        if (ActivityChecker.finishIfExpired(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        contentView = inflater.inflate(ResourceUtils.getLayoutId("m4399_rec_page_pay_web"), container, false);

        // Guarded because getActivity may be null; without a progress dialog, pages still load but
        // no spinner is shown.
        if (getActivity() != null) {
            progressDialog = new FtnnProgressDialog(getActivity(), ResourceUtils.getString("m4399_rec_on_opening_web"));
        }
        setupWebView();

        // Intercepts back: the first release of the key while unfinished opens a confirmation
        // instead of closing, and returning true consumes the event. Once finished, returning
        // false lets back cancel the dialog normally, and onCancel then stays silent.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)
                        && (event.getRepeatCount() == 0) && !finished) {
                    new BaseDialog.Builder(getActivity())
                            .setTitle(ResourceUtils.getString("m4399_rec_pay_web_promot")).setCancelable(false)
                            .setMessage(ResourceUtils.getString("m4399_rec_pay_web_message"))
                            .setNegativeButton(ResourceUtils.getString("m4399_rec_pay_web_cancel"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Choosing to stay closes only the confirmation, and
                                            // the payment page keeps running.
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton(ResourceUtils.getString("m4399_rec_pay_web_ok"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface confirmDialog, int which) {
                                    confirmDialog.dismiss();
                                    // The outer dialog here is the one carrying this key listener;
                                    // finished is set first, so its onCancel does not report the
                                    // cancel a second time.
                                    finished = true;
                                    dialog.cancel();
                                    callback.onCancel();
                                }
                            }).create().show();
                    return true;
                } else {
                    return false;
                }
            }
        });
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the spinner does not outlive the view when finishPayment left it in
        // place because it was not showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The url is loaded by setupWebView, and the id names the event logged on load errors; for
     * example, id 12 gives pay.third.12.load_url.
     */
    public static NormalPayWebDialog newInstance(boolean cardType, String url, int id) {
        Bundle args = new Bundle();
        args.putBoolean("card_type", cardType);
        args.putString("url", url);
        args.putInt("id", id);
        NormalPayWebDialog dialog = new NormalPayWebDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setupWebView() {
        // Needs contentView, so it can run only after the layout is inflated in onCreateView.
        WebView webView = (WebView) contentView.findViewById(ResourceUtils.getViewId("pay_webview"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);

        // allow passive mixed content (images, media) from 5.0 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //when call window.open():
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // keep processing anything in this webview, do not open it's background browsers
        webView.setWebViewClient(new PayWebViewClient());
        // make it invisible first
        webView.setVisibility(View.INVISIBLE);
        // The view stays hidden until onPageFinished makes it visible; the url comes from the
        // arguments set by newInstance.
        webView.loadUrl(getArguments().getString("url"));
    }

    private boolean urlContains(String url, String substring) {
        return NetworkUtils.contains(url, substring);
    }

    /**
     * Keeps every navigation inside this WebView and checks each page start for the urls that end
     * the payment.
     */
    private class PayWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reveals the page hidden by setupWebView; hide rather than dismiss keeps the progress
            // dialog for the next page start.
            view.setVisibility(View.VISIBLE);
            if (progressDialog != null) {
                progressDialog.hide();
            }
            view.requestFocus();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug("onPageStarted: " + url);

            // Any navigation after a result only stops loading and closes again, without reporting
            // anything.
            if (finished) {
                finishPayment(view);
                return;
            }

            // Checked before ac=display, so a url containing both, such as
            // pay_info_display.php?ac=display, reports PENDING rather than handing on its url.
            if (urlContains(url, "pay_info_display.php")) {
                callback.onResult(PayResult.PENDING,
                        PayResult.getDefaultMessage(PayResult.PENDING));
                finishPayment(view);
                return;
            }

            // Deliver result url to the callback
            if (urlContains(url, "ac=display")) {
                callback.onResultUrl(url);
                finishPayment(view);
                return;
            }

            // Ordinary pages show the spinner until onPageFinished hides it.
            if (progressDialog != null) progressDialog.show();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Logs the current url and the error text under the same event name as load errors.
            JSONObject content = new JSONObject();
            try {
                content.put("url", view.getUrl());
                RequestParams params = new RequestParams();
                if (error != null) {
                    params.put("errorResponse", error.toString());
                }
                content.put("response", params.toString());
                EventLogger.report(String.format("pay.third.%s.load_url",
                        "" + getArguments().getInt("id")), content);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The load is cancelled and only an alert is shown; no result is reported and the
            // dialog stays open, so the user leaves through back.
            handler.cancel();

            new AlertDialog.Builder(view.getContext())
                    .setTitle(ResourceUtils.getString("m4399_ope_ssl_error"))
                    .setMessage(ResourceUtils.getString("m4399_ope_ssl_error_code"))
                    .setNegativeButton(ResourceUtils.getString("m4399_ope_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            JSONObject content = new JSONObject();
            try {
                content.put("url", failingUrl);
                RequestParams params = new RequestParams();
                if (description != null) {
                    params.put("errorResponse", description);
                }
                params.put("statusCode", errorCode);
                content.put("response", params.toString());
                EventLogger.report(String.format("pay.third.%s.load_url",
                        "" + getArguments().getInt("id")), content);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A load error ends the payment as FAILED, after the failing url, description and
            // error code have been logged.
            callback.onResult(PayResult.FAILED,
                    ResourceUtils.getString("m4399_rec_result_error_load_wap"));
            finishPayment(view);
        }

        /**
         * Stops loading, drops the progress dialog if it is showing, dismisses the fragment and
         * marks the payment finished. Dismissing is not cancelling, so onCancel does not add a
         * cancel to the reported result.
         */
        private void finishPayment(WebView view) {
            view.stopLoading();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Set to null so that later null checks skip it.
                progressDialog = null;
            }
            NormalPayWebDialog.this.dismiss();
            finished = true;
        }
    }
}
