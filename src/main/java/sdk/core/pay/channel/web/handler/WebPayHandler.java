package sdk.core.pay.channel.web.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a web pay's steps on the main thread.
 */
public class WebPayHandler extends Handler {
    public WebPayHandler() {
        // Bound to the main looper, so its messages run on the UI thread whichever thread makes
        // it.
        super(Looper.getMainLooper());
    }
}
