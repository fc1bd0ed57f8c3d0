package cn.m4399.operate.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import cn.m4399.operate.control.accountcenter.ContactServiceLoader;
import cn.m4399.operate.control.accountcenter.WechatLoginHandler;
import cn.m4399.operate.device.CustomerServiceInfo;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.operate.ui.widget.ContactServiceDialog;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.operate.util.DownloadHelper;
import cn.m4399.recharge.thirdparty.smoothprogressbar.SmoothProgressBar;
import cn.m4399.recharge.utils.common.DeviceUtils;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import org.apache.http.util.EncodingUtils;

public class CustomWebFragment extends Fragment implements View.OnClickListener {
    private String url;
    private CustomWebListener listener;
    /**
     * Set only through enableBackButton and read in onCreateView, where the back button view is
     * looked up and wired, so it must be enabled before the view is created; while false,
     * showBackButton and hideBackButton do nothing.
     */
    private boolean hasBackButton = false;
    private WebView webView = null;
    /**
     * Used only when url is null and both postUrl and postData are non-null; the WebView then
     * sends a POST instead of a plain load.
     */
    private String postUrl = null;
    /**
     * Holds a name given to addJsInterface before the WebView existed; onCreateView registers the
     * pending interface under it.
     */
    private String jsInterfaceName = null;
    private Object jsInterface = null;
    private String postData = null;
    /**
     * When non-null, onCreateView turns on the app cache at this path and allows file access; when
     * null, both stay off.
     */
    private String cachePath = null;
    private View backButton = null;
    /**
     * Static, so it is shared by every instance: it is set true at the end of onCreateView and
     * reset by onDestroyView and onDestroy.
     */
    private static boolean sPageLoaded;
    private CommonNavView navView;
    private String navTitle;
    private boolean customerServiceEnabled = false;
    private String rightButtonText;
    private SmoothProgressBar progressBar;
    /**
     * The id of the view the error fragment replaces on timeout; the timeout does nothing while it
     * is 0 or negative.
     */
    private int containerId;

    /**
     * Registers the interface at once if the WebView exists; otherwise it keeps only the latest
     * object and name until onCreateView, so a second early call replaces the first.
     */
    public void addJsInterface(Object object, String name) {
        if (null != webView) {
            webView.addJavascriptInterface(object, name);
        } else {
            this.jsInterfaceName = name;
            this.jsInterface = object;
        }
    }

    @Override
    public void onClick(View v) {
        // Ids come from ResourceUtils at run time and are not compile-time constants, so they are
        // compared in an if/else chain instead of a switch.
        int id = v.getId();
        if (id == ResourceUtils.getId("webview_go_back")) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == ResourceUtils.getId("webview_go_forward")) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == ResourceUtils.getId("webview_close")) {
            // 关闭当前 fragment
            if (null != listener) listener.onClose(CustomWebFragment.this);
        }
    }

    /**
     * Sets the hardware-acceleration flag on the host window before the view is built;
     * onCreateView sets the same flag again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // for hardware acceleration
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With an invalid host activity, the default view is returned and no WebView setup runs;
        // webView stays null, so setUrl and addJsInterface only store their values.
        if (ActivityChecker.isInvalid(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        @SuppressLint("InflateParams") View view = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_fragment_webview"), container, false);
        progressBar = (SmoothProgressBar) view.findViewById(ResourceUtils.getId("smooth_progressbar"));
        webView = (WebView) view.findViewById(ResourceUtils.getId("webview_browser"));

        // init back btn
        if (hasBackButton) {
            backButton = view.findViewById(ResourceUtils.getId("webview_back_btn"));
            // Hides itself before stepping back; onPageStarted for the previous page may show it
            // again, and it stays hidden if no history is left.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backButton.clearAnimation();
                    backButton.setVisibility(View.GONE);
                    webView.goBack();

                    if (!webView.canGoBack()) {
                        hideBackButton();
                    }
                }
            });
        }

        // emulateShiftHeld is looked up by reflection, taking a boolean on API 5 and older and no
        // argument otherwise; if the lookup or call throws, a synthetic left-shift key-down event
        // is dispatched to the WebView instead.
        try {
            // simulate a held shift key on the web view
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR) {
                WebView.class.getMethod("emulateShiftHeld", boolean.class).invoke(webView, false);
            } else {
                WebView.class.getMethod("emulateShiftHeld").invoke(webView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0,
                    0);
            shiftPressEvent.dispatch(webView, webView.getKeyDispatcherState(), webView);
        }

        WebSettings settings = webView.getSettings();
        // Appends two SDK tokens to the default User-Agent, plus an environment token when
        // ApiUrls.IS_TEST_ENV is set, so every request's User-Agent header carries them.
        String ua = settings.getUserAgentString() + " 4399android" + " 4399OperateSDK";
        if (ApiUrls.IS_TEST_ENV) {
            ua += " Environment:Test";
        }
        settings.setUserAgentString(ua);
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsInterface, jsInterfaceName);
        // Makes a WechatLoginHandler bound to the host activity callable from page script as
        // "javaWechatLoginSupport".
        webView.addJavascriptInterface(new WechatLoginHandler(getActivity()), "javaWechatLoginSupport");
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true); // 使用 localStorage
        // LOAD_NO_CACHE makes every load go to the network and ignore the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // With overview mode below, the page is laid out at its viewport width and then zoomed out
        // to fit the screen.
        settings.setUseWideViewPort(true);

        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        if (null != cachePath) {
            settings.setAppCachePath(cachePath);
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
        }

        // setMixedContentMode exists only from API 21, so the test against KITKAT_WATCH (API 20)
        // guards the call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 取消滚动条白边效果  
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        /*
         * override shouldOverrideUrlLoading method to transfer the sms and other links
         */
        webView.setWebViewClient(webViewClient);
        /*
         * handle file downloads
         */
        webView.setDownloadListener(downloadListener);
        webView.setWebChromeClient(new WebChromeClient() {
            /*
             * for update progressBar status
             */
            public void onProgressChanged(WebView view, int progress) {
                // Progress arrives as 0 to 100 and is passed straight to the bar; the bar is
                // hidden again on page finish or on custom-scheme handling.
                progressBar.setProgress(progress);
                super.onProgressChanged(view, progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Logger.debug(title);
                // Compares the page title with the localized error-title string. On a match it
                // shows a toast, then steps back if there is history or finishes the host activity
                // if there is none.
                if (SdkContext.getInstance().getAppContext().getResources().getString(ResourceUtils.getStringId("m4399_ope_web_error_title")).equals(title)) {
                    Toast.makeText(getActivity(), ResourceUtils.getStringId("m4399_ope_error_known"), Toast.LENGTH_LONG).show();
                    if (webView.canGoBack()) {
                        webView.stopLoading();
                        webView.goBack();
                    } else {
                        getActivity().finish();
                    }
                }
            }
        });

        /*
         * a plain url takes precedence over post data
         */
        if (null != url) {
            // A plain URL wins; the POST branch runs only when url is null.
            loadUrl(url);
        } else if (null != postUrl && null != postData) {
            // postData is turned into bytes with EncodingUtils.getBytes using the charset name
            // "base64", and the page is reloaded right after posting.
            webView.postUrl(postUrl, EncodingUtils.getBytes(postData, "base64"));
            webView.reload();
        }

        // Registers the pending interface again, but only when a name was stored.
        if (null != jsInterfaceName) {
            webView.addJavascriptInterface(jsInterface, jsInterfaceName);
        }
        setupNavBar(view);
        // All three toolbar buttons share this fragment's onClick, which tells them apart by id.
        for (String id : new String[]{"webview_go_back", "webview_go_forward", "webview_close"}) {
            view.findViewById(ResourceUtils.getId(id)).setOnClickListener(this);
        }
        sPageLoaded = true;
        // The back button starts visible only when there is history and the current url does not
        // start with ApiUrls.HOME_URL.
        if (webView.canGoBack() && !isHomeUrl(url)) {
            showBackButton();
        } else {
            hideBackButton();
        }
        webView.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onDestroy() {
        // Removes both session and persistent cookies from the process-wide CookieManager;
        // CookieSyncManager is created first because older platforms require it before the cookie
        // manager is used.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();

        sPageLoaded = false;
        hideBackButton();
        // Removes any pending timeout so the error fragment cannot be swapped in after this
        // fragment is gone.
        cancelTimeout();
        super.onDestroy();
    }

    /**
     * Uses the Looper of the thread that constructs the fragment. On message 9527, which only
     * timeoutRunnable sends, it shows error type 2 if the fragment is still attached and
     * containerId is positive; returning false adds nothing, because the handler has no
     * handleMessage override.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 9527) {
                if (getActivity() != null && containerId > 0) {
                    showErrorFragment(2);
                }
            }
            return false;
        }
    });

    /**
     * Posted 15000 ms after each page start; it sends a message instead of acting directly, and
     * cancelTimeout removes both the runnable and any message already queued.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            timeoutHandler.obtainMessage(9527).sendToTarget();
        }
    };

    /**
     * Replaces whatever occupies containerId with a NetworkFragment that receives this fragment as
     * its container, the error type, nav texts and the container id; commitAllowingStateLoss keeps
     * the commit from throwing if the activity state was already saved.
     */
    private void showErrorFragment(int errorType) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        NetworkFragment fragment = new NetworkFragment();
        fragment.setContainerFragment(this);
        Bundle bundle = new Bundle();
        bundle.putInt("error_type", errorType);
        bundle.putString("nav_title", ResourceUtils.getString("m4399_ope_back"));
        bundle.putString("nav_right", ResourceUtils.getString("m4399_ope_usercenter_back_to_game"));
        bundle.putInt("container_id", containerId);
        fragment.setArguments(bundle);
        ft.replace(containerId, fragment);
        ft.commitAllowingStateLoss();
    }


    private void cancelTimeout() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        // Passing null clears every callback and message on this handler, not just the runnable.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Every download is handed to DownloadHelper with the host activity and the URL; the user
     * agent, content disposition, MIME type and length are ignored.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @SuppressLint("NewApi")
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {

            Logger.debug("onDownloadStart:URL=" + url);
            DownloadHelper.download(getActivity(), url);
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            if (listener != null) {
                listener.onLoadResource(CustomWebFragment.this, view, url);
            }
            if (url.startsWith("m4399://")) {
                handleAppScheme(view, url);
            }
        }

        /*
             * 拦截自定义协议，打开游戏中心的应用下载详情页
             */
        private void handleAppScheme(WebView view, String url) {
            if (isGamecenterInstalled()) {
                // jump
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + "&from=SDK"));
                startActivity(intent);
                view.stopLoading();
            } else {
                if (view.canGoBack()) {
                    view.goBack();
                }
                Toast.makeText(getActivity(), ResourceUtils.getString("m4399_ope_download_gamecenter_tips"),
                        Toast.LENGTH_LONG).show();
                //jump to gamecenter download page
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(SdkContext.getInstance().getGameCenterUrl()));
                startActivity(intent);
            }
            hideProgressBar();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Cancelling the timeout here is what stops the error fragment when a page finishes
            // within 15 seconds.
            Logger.debug("onPageFinishedURL=" + url);
            view.requestFocus();
            hideProgressBar();
            if (listener != null) {
                listener.onPageFinished(CustomWebFragment.this, view, url);
            }
            cancelTimeout();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().getUserAgentString();

            // Rechecks the back button for each new page, using the page's own URL in the home
            // test.
            if (webView.canGoBack() && !isHomeUrl(url)) {
                showBackButton();
            } else {
                hideBackButton();
            }

            if (url.startsWith("m4399://")) {
                handleAppScheme(view, url);
            } else {
                // When offline, the view steps back, or closes through the listener if there is no
                // history; only when the network is available is a 15-second timeout armed.
                // Earlier pending timeouts are not removed here, only on page finish or destroy.
                if (getActivity() != null && !DeviceUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), ResourceUtils.getStringId("m4399_ope_error_known"), Toast.LENGTH_LONG).show();
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        listener.onClose(CustomWebFragment.this);
                    }
                } else {
                    timeoutHandler.postDelayed(timeoutRunnable, 15000);
                }
                // An "sms:" page is handed to the system with ACTION_VIEW and the view then steps
                // back off it; if DeviceUtils.getSimInfo returns empty, only a toast is shown.
                if (url.startsWith("sms:")) {
                    if (canSendSms()) {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        view.goBack();
                    } else {
                        showNoSmsToast();
                    }
                }
                if (listener != null) { // NullPointer 崩溃处理
                    listener.onPageStarted(CustomWebFragment.this, view, url, favicon);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (listener != null) { // NullPointer Crash
                listener.onReceivedError(CustomWebFragment.this, view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (listener != null) { // NullPointer Crash
                listener.onReceivedSslError(CustomWebFragment.this, view, handler, error);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("m4399://")) {
                handleAppScheme(view, url);
                return true;
            } else {
                if (null != url && url.startsWith("sms:")) {
                    if (canSendSms()) {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        showNoSmsToast();
                    }
                    return true;
                }
                return null != listener ? listener.shouldOverrideUrlLoading(CustomWebFragment.this, view, url)
                        : super.shouldOverrideUrlLoading(view, url);
            }
        }

        // getPackageInfo throws NameNotFoundException when the package is absent; the catch leaves
        // packageInfo null, so the result is false.
        private boolean isGamecenterInstalled() {
            PackageInfo packageInfo = null;
            try {
                packageInfo = getActivity().getPackageManager().getPackageInfo("com.m4399.gamecenter", 0);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
            return packageInfo != null;
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != webView) {
            webView.stopLoading();
            webView.destroy();
        }
        hideProgressBar();
        sPageLoaded = false;
    }

    private void hideProgressBar() {
        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * True when DeviceUtils.getSimInfo returns a non-empty string for the host activity.
     */
    private boolean canSendSms() {
        return !StringUtils.isEmpty(DeviceUtils.getSimInfo(getActivity()));
    }

    /**
     * Reflects whichever instance last created or tore down its view, not any one particular
     * instance.
     */
    public static boolean isPageLoaded() {
        return sPageLoaded;
    }

    private void showNoSmsToast() {
        Toast.makeText(getActivity(), ResourceUtils.getString("m4399_ope_have_no_sms"), Toast.LENGTH_LONG).show();
    }

    /**
     * After showing the button, it starts a fade that waits 1.5 s, then goes from alpha 1.0 to 0.5
     * over 1 s and keeps 0.5 afterwards because of fill-after.
     */
    private void showBackButton() {
        if (hasBackButton && backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            backButton.startAnimation(createFadeAnimation());
        }
    }

    /**
     * Stored for setupNavBar and applied at once when the nav view already exists.
     */
    public void setLeftTitle(String title) {
        this.navTitle = title;
        if (null != navView) {
            navView.setLeftText(title);
        }
    }

    public void enableBackButton() {
        hasBackButton = true;
    }

    private Animation createFadeAnimation() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(1000); //1 second duration
        animation.setStartOffset(1500);
        return animation;
    }

    /**
     * Only stores the URL for the next onCreateView, unlike setUrl, which also loads it into an
     * existing WebView.
     */
    public void setPendingUrl(String url) {
        this.url = url;
    }

    /**
     * A null title becomes "" so the equals checks below work on it. The left button closes
     * through the listener; the right button closes and also finishes the host activity, and both
     * do nothing without a listener.
     */
    private void setupNavBar(View view) {
        navView = (CommonNavView) view.findViewById(ResourceUtils.getId("webview_nav"));
        if (navTitle == null) {
            navTitle = "";
        }
        navView.setLeftText(navTitle);
        if (customerServiceEnabled) {
            navView.enableCustomerService();
        }
        // An empty or null rightButtonText falls back to the localized back-to-game string.
        navView.setRightButton(TextUtils.isEmpty(rightButtonText) ? ResourceUtils.getString("m4399_ope_usercenter_back_to_game") : rightButtonText);
        navView.setINavListener(new CommonNavView.INavListener() {
            @Override
            public void onLeftClick() {
                if (listener != null) listener.onClose(CustomWebFragment.this);
            }

            @Override
            public void onRightClick() {
                if (listener != null) {
                    listener.onClose(CustomWebFragment.this);
                    getActivity().finish();
                }
            }
        });
        // The customer-service icon is shown only when the title matches one of three localized
        // strings and either the user config's service type is non-zero or the game config enables
        // service; this check does not use customerServiceEnabled.
        if ((navTitle.equals(ResourceUtils.getString("m4399_ope_common_problems"))
                || navTitle.equals(ResourceUtils.getString("m4399_ope_feedback"))
                || navTitle.equals(ResourceUtils.getString("m4399_ope_coupon_how_to_get")))
                && (SdkContext.getInstance().getUserConfig().getServiceType() != 0
                || SdkContext.getInstance().getGameConfig().isServiceEnabled())) {
            setupCustomerService(view);
        }
    }

    /**
     * A null or empty URL is never treated as the home URL.
     */
    private boolean isHomeUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(ApiUrls.HOME_URL);
    }

    /**
     * Steps back through the history when it can, otherwise closes through the listener.
     */
    public void goBackOrClose() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            listener.onClose(this);
        }
    }

    /**
     * Tapping the icon asks ContactServiceLoader for contact info and shows a ContactServiceDialog
     * with it once the callback delivers it.
     */
    private void setupCustomerService(View v) {
        ImageView imageView = (ImageView) v.findViewById(ResourceUtils.getId("customerServiceImg"));
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactServiceLoader.load(new ContactServiceLoader.ContactCallback() {
                    @Override
                    public void onLoaded(CustomerServiceInfo info) {
                        new ContactServiceDialog(getActivity(), info).show();
                    }
                });
            }
        });
    }

    /**
     * Clearing the animation first drops the fill-after alpha left by the fade before the button
     * is hidden.
     */
    public void hideBackButton() {
        if (hasBackButton && backButton != null) {
            backButton.clearAnimation();
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Read only in setupNavBar, so it must be set before the view is created.
     */
    public void setRightButtonText(String text) {
        rightButtonText = text;
    }

    /**
     * Stores the URL and loads it at once if the WebView exists; otherwise onCreateView loads it.
     */
    public void setUrl(String url) {
        this.url = url;
        if (null != webView) {
            loadUrl(url);
        }
    }

    public void setCustomerServiceEnabled(boolean customerServiceEnabled) {
        this.customerServiceEnabled = customerServiceEnabled;
    }

    public void setListener(CustomWebListener listener) {
        this.listener = listener;
    }

    /**
     * Needs the WebView, so it only works after onCreateView has built it.
     */
    public WebSettings getWebSettings() {
        return webView.getSettings();
    }

    /**
     * Read when the timeout fires; a value of 0 or less turns the error-fragment swap off.
     */
    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }
}
