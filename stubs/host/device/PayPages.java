/*
 * Stand-in for the device's web engine on the pay pages, for the start command: `web URL`
 * leads a pay page on; `device.PayPages.fail URL` reports that URL failed to load.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadows.ShadowDialog;

public final class PayPages {
    private PayPages() {
    }

    public static void fail(String url) {
        WebView view = top();
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
    }

    private static WebView top() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            WebView view = dialog.isShowing() && dialog.getWindow() != null ? find(dialog.getWindow().getDecorView()) : null;
            if (view != null) {
                return view;
            }
        }
        throw new IllegalStateException("no pay page on screen");
    }

    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}
