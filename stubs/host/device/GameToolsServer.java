/*
 * Stand-in for the servers the game's own tools reach, on the local server:
 * - an OSS endpoint (Aliyun object storage): the domain of the bucket "wc-picture" (named
 *   localhost, so the SDK takes it for the bucket's own domain and puts the key in the path), that
 *   stores each uploaded object (PUT /KEY) and answers with its ETag;
 * - the geocoding service LocationTool calls: the nearest of a few cities to the latlng asked.
 * install() registers the paths and points the settings "oss.endpoint" and "geocode.url" at them;
 * it also gives the device's location service (Robolectric's has none) a GPS fix in Shanghai.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;

public final class GameToolsServer {
    /** The stored objects by key. */
    public static final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private static final String[] CITIES = {"北京市", "上海市", "广州市", "深圳市", "成都市", "杭州市", "武汉市", "西安市"};
    private static final double[][] PLACES = {{39.9042, 116.4074}, {31.2304, 121.4737}, {23.1291, 113.2644},
        {22.5431, 114.0579}, {30.5728, 104.0668}, {30.2741, 120.1551}, {30.5928, 114.3055}, {34.3416, 108.9398}};

    private GameToolsServer() {
    }

    public static void install() {
        String base = LocalServer.start();
        LocalServer.route("/headIcon/", GameToolsServer::oss);
        LocalServer.route("/maps/api/geocode/json", GameToolsServer::geocode);
        System.setProperty("oss.endpoint", base.replace("127.0.0.1", "localhost"));
        System.setProperty("geocode.url", base + "/maps/api/geocode/json?");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static void oss(HttpExchange exchange) throws IOException {
        // No request signature is checked and GET is refused, unlike real OSS, which rejects
        // unsigned PUTs and serves stored objects back.
        if (!exchange.getRequestMethod().equals("PUT")) {
            LocalServer.send(exchange, HttpURLConnection.HTTP_BAD_METHOD, "application/xml", new byte[0]);
            return;
        }
        byte[] body = LocalServer.body(exchange);
        objects.put(exchange.getRequestURI().getPath().substring(1), body);
        String etag;
        try {
            etag = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        exchange.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
        LocalServer.send(exchange, HttpURLConnection.HTTP_OK, "application/xml", new byte[0]);
    }

    private static void geocode(HttpExchange exchange) throws IOException {
        String[] latlng = LocalServer.params(exchange).getOrDefault("latlng", "").split(",");
        String city = null;
        try {
            double lat = Double.parseDouble(latlng[0]);
            double lng = Double.parseDouble(latlng[1]);
            double best = Double.MAX_VALUE;
            // Always one of eight cities, however far away; a real reverse lookup names the place
            // itself.
            for (int i = 0; i < CITIES.length; i++) {
                double d = Math.pow(PLACES[i][0] - lat, 2) + Math.pow(PLACES[i][1] - lng, 2);
                if (d < best) {
                    best = d;
                    city = CITIES[i];
                }
            }
        } catch (RuntimeException e) {
            LocalServer.json(exchange, "{\"status\":\"INVALID_REQUEST\",\"results\":[]}");
            return;
        }
        LocalServer.json(exchange, "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"中国" + city + "\"}]}");
    }
}
