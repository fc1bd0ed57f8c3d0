package cn.m4399.operate.ui;

import static cn.m4399.operate.ui.UserCenterTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.control.accountcenter.AccountJsHandler;
import cn.m4399.operate.control.accountcenter.AccountJsListener;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.CustomWebListener;
import cn.m4399.operate.ui.fragment.NetworkFragment;
import cn.m4399.operate.ui.widget.WapDialog;
import device.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomWebTest {

    @Before
    public void setUp() throws Exception {
        start();
        login("hank");
        // The game box URL points at the local server, so the fallback for a missing game center
        // can be checked.
        SdkContext.getInstance().getGameConfig().update(new JSONObject().put("game_id", "12").put("game_box_url", LocalServer.base() + "/page/gamebox"));
    }

    private CustomWebActivity openPage(String url) {
        return open(CustomWebActivity.class, new Intent().putExtra("custom.web.url", url).putExtra("custom.web.title", "News"));
    }

    @Test
    public void pageLoadsWithItsAgentBridgeLinksAndTimeout() throws Exception {
        String url = LocalServer.base() + "/page/news";
        CustomWebActivity activity = openPage(url);
        WebView web = (WebView) view(activity, "webview_browser");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The SDK markers are appended to the WebView's own agent string.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" 4399android 4399OperateSDK"));
        assertNotNull(shadowOf(web).getJavascriptInterface("javaWechatLoginSupport"));
        WebViewClient client = shadowOf(web).getWebViewClient();

        // without the game center its link leads to the game center's download page
        assertTrue(client.shouldOverrideUrlLoading(web, "m4399://game?id=1"));
        assertEquals(string("m4399_ope_download_gamecenter_tips"), toast());
        assertEquals(LocalServer.base() + "/page/gamebox", shadowOf(activity).getNextStartedActivity().getDataString());

        // Without a ready SIM an sms: link only shows a toast. With one, it starts the SMS intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:10086"));
        assertEquals(string("m4399_ope_have_no_sms"), toast());
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("46001");
        client.shouldOverrideUrlLoading(web, "sms:10086");
        assertEquals("sms:10086", shadowOf(activity).getNextStartedActivity().getDataString());

        // A load that starts but never finishes turns into the network page after the 15 s idle.
        client.onPageStarted(web, url + "?slow", null);
        idle(15000);
        assertTrue(page(activity) instanceof NetworkFragment);
    }

    @Test
    public void wapDialogKeepsOtherSitesAndPlainScriptsAwayFromItsBridge() {
        CustomWebActivity activity = openPage(LocalServer.base() + "/page/news");
        WapDialog dialog = new WapDialog(activity, LocalServer.base() + "/anti/notice");
        dialog.show();
        WebView web = (WebView) view(dialog.getWindow().getDecorView(), "webview_browser");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The dialog's own site loads inside it (false). Any other site is handed to an outside
        // viewer.
        assertFalse(client.shouldOverrideUrlLoading(web, LocalServer.base() + "/page/news"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://evil.example/page"));
        assertEquals("http://evil.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        dialog.dismiss();
    }

    @Test
    public void closeButtonEndsAPageOfItsOwn() {
        CustomWebActivity activity = openPage(LocalServer.base() + "/page/news");
        view(activity, "webview_close").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void certificateErrorsAreRefusedByDefault() {
        boolean[] cancelled = {false};
        // Only the handler is used here, so the view and error may be null. proceed() throws, so
        // any call to it fails the test.
        new CustomWebListener().onReceivedSslError(new CustomWebFragment(), null, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }

            @Override
            public void proceed() {
                throw new AssertionError("proceeded");
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void timeoutCheckTellsErrorAnswersApart() {
        List<String> told = new ArrayList<>();
        AccountJsHandler handler = new AccountJsHandler();
        handler.setListener(new AccountJsListener() {
            @Override
            public void onResponseError(String message) {
                told.add("error " + message);
            }

            @Override
            public void onException(String exception) {
                told.add("exception");
            }
        });
        // These cover plain HTML with no JSON, a <pre>-wrapped answer with code 607, truncated
        // JSON and code 200. Only the 607 error and the truncated JSON reach the listener.
        handler.checkResponse("<div>Bind your phone</div>");
        handler.checkResponse("<pre>{\"code\":607,\"message\":\"expired\"}</pre>");
        handler.checkResponse("{\"code\":");
        handler.checkResponse("{\"code\":200}");
        // The listener is called on the main looper, so it runs only after this idle.
        idle(0);
        assertEquals(2, told.size());
        assertEquals("error expired", told.get(0));
        assertEquals("exception", told.get(1));
        assertFalse(told.contains("error "));
    }
}
