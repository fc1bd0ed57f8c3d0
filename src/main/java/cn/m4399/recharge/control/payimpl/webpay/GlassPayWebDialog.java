package cn.m4399.recharge.control.payimpl.webpay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import cn.m4399.operate.stats.EventLogger;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayResultListener;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示支付页面的dialog
 */
public class GlassPayWebDialog extends DialogFragment {
    private View rootView;

    /**
     * Dereferenced without a null check by onCancel, onResume and the web client, so it must be
     * set before the dialog is shown.
     */
    private PayResultListener listener;
    /**
     * Set together with pendingWeChatUrl only after the scheme intent has started. onResume reads
     * both.
     */
    private boolean pendingLaunch;
    private String pendingWeChatUrl;
    private FtnnProgressDialog progressDialog;
    /**
     * Becomes true in finishPage. onCancel and onPageStarted check it so no second outcome is
     * reported.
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

        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (ActivityChecker.finishIfExpired(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceUtils.getLayout("m4399_rec_page_pay_web"), container, false);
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

    @Override
    public void onResume() {
        super.onResume();
        if (pendingLaunch) {
            dismissAllowingStateLoss();
            listener.onResultUrl(pendingWeChatUrl);
        }
    }

    /**
     * 创建一个新的实例
     *
     * @param url 需要加载的地址
     * @return GlassPayWebDialog
     */
    public static GlassPayWebDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        GlassPayWebDialog dialog = new GlassPayWebDialog();
        dialog.setArguments(args);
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
        webView.setWebViewClient(new GlassPayWebViewClient());
        webView.setVisibility(View.INVISIBLE);

        // The Referer header is sent with this initial load request.
        Map<String, String> additionalHttpHeaders = new HashMap<>();
        additionalHttpHeaders.put("Referer", "http://pay.example");
        webView.loadUrl(getArguments().getString("url"), additionalHttpHeaders);
    }

    private boolean urlContains(String url, String param) {
        return NetworkUtils.containsParam(url, param);
    }

    private class GlassPayWebViewClient extends WebViewClient {
        private void finishPage(WebView view) {
            view.stopLoading();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // dismissAllowingStateLoss lets this run after the activity has saved its state, for
            // example while another app is in front.
            dismissAllowingStateLoss();
            GlassPayWebDialog.this.finished = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (finished) {
                finishPage(view);
                return;
            }

            // Only the pay_info_display.php marker ends the flow here. Every other page start,
            // including the one for the scheme URL, shows the launching progress.
            if (urlContains(url, "pay_info_display.php")) {
                listener.onResult(PayResult.PENDING, PayResult.getMessage(PayResult.PENDING));
                finishPage(view);

            } else {
                String msg = ResourceUtils.getString("m4399_rec_launching_wxapp");
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog = FtnnProgressDialog.showProgress(getActivity(), msg);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String errorDescription,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, errorDescription, failingUrl);
            Logger.warn("%s, %s", errorDescription, failingUrl);

            // Do not finish the current page when capturing the scheme url.
            if (failingUrl.startsWith("weixin://")) {
                // An implicit intent with only the data URI set lets whichever app handles the
                // weixin scheme receive it.
                Intent wechatIntent = new Intent();
                try {
                    wechatIntent.setData(Uri.parse(failingUrl));
                    startActivity(wechatIntent);
                } catch (Exception e) {
                    // The launch threw, for example because no app handles the scheme. The reason
                    // is logged, FAILED is reported with the missing-protocol message, and the
                    // dialog closes.
                    JSONObject params = new JSONObject();
                    try {
                        Bundle extras = wechatIntent.getExtras();
                        if (extras != null) {
                            params.put("params", extras.toString());
                        }
                        params.put("reason", e.toString());
                        EventLogger.logEvent("pay.third.wechat.launch_app", params);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                    listener.onResult(PayResult.FAILED,
                            ResourceUtils.getString("m4399_rec_wx_pay_failed_miss_protocol"));
                    finishPage(view);
                    return;
                }
                // Reached only when startActivity returned without throwing, so onResume reports
                // the URL only after a launch that actually started.
                pendingWeChatUrl = failingUrl;
                pendingLaunch = true;
            } else {
                // Any other load error is logged with its status code, its description when
                // non-null, and the failing URL. It is then reported as FAILED with the same
                // missing-protocol message.
                JSONObject params = new JSONObject();
                try {
                    // The error details are gathered in RequestParams and stored as its toString
                    // form under the "response" key.
                    RequestParams response = new RequestParams();
                    response.put("statusCode", errorCode);
                    if (errorDescription != null) {
                        response.put("errorResponse", errorDescription);
                    }
                    response.put("url", failingUrl);
                    params.put("response", response.toString());
                    EventLogger.logEvent("pay.third.wechat.request_scheme", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onResult(PayResult.FAILED,
                        ResourceUtils.getString("m4399_rec_wx_pay_failed_miss_protocol"));
                finishPage(view);
            }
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
