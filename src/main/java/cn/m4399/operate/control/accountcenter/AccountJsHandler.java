package cn.m4399.operate.control.accountcenter;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account pages' "TimeoutCheck" bridge: given the body of a loaded page, it tells the listener
 * when the server answered with an error (a JSON answer whose code is not 200, such as an expired
 * session) instead of the page, or with a body that cannot be read.
 */
public class AccountJsHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AccountJsListener listener;

    public void setListener(AccountJsListener listener) {
        this.listener = listener;
    }

    /**
     * Page script calls this off the main thread, so every listener call is posted to the main
     * looper.
     */
    @JavascriptInterface
    public void checkResponse(String html) {
        // Tags are stripped so that a JSON answer wrapped in markup still parses. A body not
        // starting with "{" is taken as a real page and ignored.
        String body = html == null ? "" : html.replaceAll("<[^>]*>", "").trim();
        if (!body.startsWith("{") || listener == null) {
            return;
        }
        try {
            final JSONObject answer = new JSONObject(body);
            // A missing code counts as 200, which means no error.
            if (answer.optInt("code", 200) != 200) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponseError(answer.optString("message"));
                    }
                });
            }
        } catch (final JSONException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onException(e.getMessage());
                }
            });
        }
    }
}
