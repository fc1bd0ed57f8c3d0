package cn.m4399.recharge.utils.common.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.m4399.recharge.utils.common.Logger;
import org.json.JSONObject;

/**
 * Blocking GET of a JSON answer, for work already off the main thread.
 */
public final class JsonHttpClient {
    private static final JsonHttpClient INSTANCE = new JsonHttpClient();

    private JsonHttpClient() {
    }

    /**
     * The client holds no state, so one instance serves every caller.
     */
    public static JsonHttpClient getInstance() {
        return INSTANCE;
    }

    /** The answer as JSON, or null on any failure. */
    public JSONObject getJson(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 seconds each to connect and between reads. A stalled server therefore gives null
            // after that rather than hanging.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // An error status makes getInputStream throw, so that also gives null.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                // A body that is not a JSON object throws JSONException and so gives null.
                return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Logger.warn("getJson %s: %s", url, e);
            return null;
        }
    }
}
