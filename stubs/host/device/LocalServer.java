/*
 * Stand-in for the servers the program talks to (the operate and pay APIs, OSS, geocoding...):
 * one plain HTTP server on 127.0.0.1, on the JDK's com.sun.net.httpserver. Each part registers
 * its own paths with route(); answers are built from the request by those handlers.
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class LocalServer {
    private static HttpServer server;

    private LocalServer() {
    }

    /** Starts the server once; returns its base URL, such as http://127.0.0.1:40123 */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "local-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return base();
    }

    public static synchronized String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Registers (or replaces) the handler of every path under prefix. */
    public static synchronized void route(String prefix, HttpHandler handler) {
        start();
        try {
            server.removeContext(prefix);
        } catch (IllegalArgumentException ignored) {
            // not registered yet
        }
        server.createContext(prefix, handler);
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The query's and (for a form post) the body's parameters, decoded. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.contains("x-www-form-urlencoded")) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
