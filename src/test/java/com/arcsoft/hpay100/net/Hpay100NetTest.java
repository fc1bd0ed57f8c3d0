package com.arcsoft.hpay100.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpExchange;

import device.LocalServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Hpay100NetTest {
    private Context context;
    private String base;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The local server's base URL; every /hpay/ path is answered by answer.
        base = LocalServer.start();
        LocalServer.route("/hpay/", Hpay100NetTest::answer);
    }

    /** Echoes method, route (direct or through a proxy) and parameters; gzips when asked to. */
    private static void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        // A 302 with an empty body pointing at the echo path, for the redirect test.
        if (path.endsWith("/moved")) {
            exchange.getResponseHeaders().set("Location", LocalServer.base() + "/hpay/echo");
            LocalServer.send(exchange, 302, "text/plain", new byte[0]);
            return;
        }
        if (path.endsWith("/fail")) {
            LocalServer.send(exchange, 500, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // A JSON body is echoed as sent. Form and query parameters go through a TreeMap so their
        // order is stable, for example {a=1, model=...}.
        String payload = type != null && type.contains("json")
                ? new String(LocalServer.body(exchange), StandardCharsets.UTF_8)
                : new TreeMap<>(LocalServer.params(exchange)).toString();
        // A request through a proxy carries an absolute URI with a host, while a direct one has
        // only a path, so its host is null.
        byte[] text = (exchange.getRequestMethod() + " " + (uri.getHost() == null ? "direct" : "proxy:" + uri.getHost())
                + " " + payload).getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        // /plain is never gzipped, even when gzip is accepted.
        if (!path.endsWith("/plain") && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // Closing the stream writes the gzip trailer, so it must close before toByteArray.
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(text);
            }
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            text = zipped.toByteArray();
        }
        LocalServer.send(exchange, 200, "text/plain; charset=utf-8", text);
    }

    private static Map<String, String> params(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    private static String text(HttpResult result) throws IOException {
        return EntityUtils.toString(result.getEntity(), "UTF-8");
    }

    private void network(int type, String apn) {
        // A connected network of the given type, with apn as its extra info, which the client
        // reads to tell a wap network.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(apn);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void getSendsParametersAndCommonParametersAndReadsTheGzipAnswer() throws IOException {
        HttpResult result = HttpUtils.get(context, base + "/hpay/echo?x=0", null, params("a", "1"));

        assertEquals(200, result.getStatusCode());
        // The answer was gzipped, so a null encoding shows the client unzipped it and dropped the
        // header.
        assertNull(result.getEntity().getContentEncoding());
        String text = text(result);
        // a=1 comes first, then the common parameters in sorted order, starting with model.
        assertTrue(text, text.startsWith("GET direct {a=1, model="));
        assertTrue(text, text.contains("packageName=" + context.getPackageName()));
        assertTrue(text, text.contains("x=0"));
    }

    @Test
    public void getSendsAValueWithSpaceAmpersandAndEqualsAsItIs() throws IOException {
        // false adds no common parameters. The value arrives as one parameter, spaces, & and =
        // included.
        assertEquals("GET direct {q=a b&c=d}", text(HttpUtils.get(context, base + "/hpay/echo", null, params("q", "a b&c=d"),
                "UTF-8", false)));
    }

    @Test
    public void postFormAddsCommonParametersOnlyWhenAskedAndPostJsonSendsTheBody() throws IOException {
        String withPid = text(HttpUtils.postForm(context, base + "/hpay/echo", null, params("b", "2"), "UTF-8"));
        String withoutPid = text(HttpUtils.postForm(context, base + "/hpay/echo", null, params("b", "2"), "UTF-8", false));
        String json = text(HttpUtils.postJson(context, base + "/hpay/echo", null, "{\"c\":3}"));

        assertTrue(withPid, withPid.startsWith("POST direct {b=2, ") && withPid.contains("packageName="));
        // Without the flag only b is sent.
        assertEquals("POST direct {b=2}", withoutPid);
        assertEquals("POST direct {\"c\":3}", json);
    }

    @Test
    public void anErrorAnswerGivesNull() throws IOException {
        // A 500 answer gives null instead of a result.
        assertNull(HttpUtils.get(context, base + "/hpay/fail", null, null));
    }

    @Test
    public void aPlainAnswerIsReadAsIs() throws IOException {
        assertEquals("POST direct {d=4}", text(HttpUtils.postForm(context, base + "/hpay/plain", null, params("d", "4"))));
    }

    @Test
    public void onAWapNetworkTheClientGoesThroughTheCarrierProxy() throws IOException {
        // The proxy is the local server, so a request to the reserved name pay.invalid, which
        // never resolves, still reaches it.
        System.setProperty("hpay100.wap.proxy.host", "127.0.0.1");
        System.setProperty("hpay100.wap.proxy.port", String.valueOf(URI.create(base).getPort()));
        // An APN without wap, so no proxy is used.
        network(ConnectivityManager.TYPE_MOBILE, "cmwap");
        NetClient client = NetClient.createWithProxy(context, 5000, 5000, true);

        assertEquals("GET proxy:pay.invalid {e=5}", text(client.get(context, "http://pay.invalid/hpay/echo", null,
                params("e", "5"), "UTF-8", false)));
        // Releases the client's connections.
        client.shutdown();
    }

    @Test
    public void offAWapNetworkTheClientGoesDirect() throws IOException {
        network(ConnectivityManager.TYPE_MOBILE, "cmnet");
        NetClient client = NetClient.createWithProxy(context, 5000, 5000, true);

        assertEquals("GET direct {f=6}", text(client.get(context, base + "/hpay/echo", null, params("f", "6"), "UTF-8", false)));
    }

    @Test
    public void theDefaultClientKeepsRedirectsAndTheRedirectingOneFollowsThem() throws IOException {
        Map<String, String> none = new HashMap<>();
        // The default client returns the 302 as it is, with its Location; the redirecting one
        // lands on echo with no parameters.
        HttpResult kept = NetClient.create(context).get(context, base + "/hpay/moved", null, none, "UTF-8", false);
        HttpResult followed = NetClient.createWithRedirects(context, true).get(context, base + "/hpay/moved", null, none,
                "UTF-8", false);

        assertEquals(base + "/hpay/echo", kept.getLocation());
        assertEquals("GET direct {}", text(followed));
    }
}
