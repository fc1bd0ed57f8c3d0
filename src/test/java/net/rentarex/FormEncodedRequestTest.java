package net.rentarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.Headers;

import device.LocalServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.message.BasicHeader;
import org.junit.Test;

public class FormEncodedRequestTest {

    private static Object call(String url) {
        RequestContext context = new RequestContext(url, true,
                Collections.<org.apache.http.Header>singletonList(new BasicHeader("did", "device-1")));
        // The 7 and "demo.echo" come back as the id and operationType headers the server saw.
        return new FormEncodedRequest(context, null, 7, "demo.echo", "a=1&b=2".getBytes(StandardCharsets.UTF_8), true).call();
    }

    @Test
    public void callPostsTheFormWithItsHeadersAndReturnsTheAnswer() {
        AtomicReference<Headers> seen = new AtomicReference<>();
        LocalServer.route("/rpc/ok", exchange -> {
            seen.set(exchange.getRequestHeaders());
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) { // the client said it takes gzip
                out.write((exchange.getRequestMethod() + " " + LocalServer.params(exchange)).getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            LocalServer.send(exchange, 200, "text/plain", zipped.toByteArray());
        });

        // The answer arrives already unzipped, and the form body is parsed into a=1 and b=2 on the
        // server side.
        assertEquals("POST {a=1, b=2}", call(LocalServer.start() + "/rpc/ok"));
        Headers headers = seen.get();
        assertEquals("7", headers.getFirst("id"));
        assertEquals("demo.echo", headers.getFirst("operationType"));
        assertEquals("true", headers.getFirst("gzip"));
        // 36 is the length of a UUID in its hyphenated text form.
        assertEquals(36, headers.getFirst("uuid").length());
        assertEquals("device-1", headers.getFirst("did"));
        assertEquals("application/x-www-form-urlencoded", headers.getFirst("Content-Type"));
    }

    @Test
    public void aServerErrorKeepsItsCodeAndANetworkFailureIsCode9() throws IOException {
        LocalServer.route("/rpc/busy", exchange -> LocalServer.send(exchange, 503, "text/plain",
                "busy".getBytes(StandardCharsets.UTF_8)));
        int closedPort;
        // Binding port 0 and closing it at once leaves a port nothing listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        assertFailsWith(503, "busy", LocalServer.start() + "/rpc/busy");
        // A failure with no server reply has no message to keep, so it ends as code 9 with an
        // empty message.
        assertFailsWith(9, "", "http://127.0.0.1:" + closedPort + "/rpc");
    }

    @Test
    public void aLostAnswerIsRetriedUpToThreeAttempts() {
        AtomicInteger attempts = new AtomicInteger();
        LocalServer.route("/rpc/flaky", exchange -> {
            if (attempts.incrementAndGet() == 1) {
                // Closing without writing leaves the client with no response, which counts as a
                // lost answer and is retried.
                exchange.close(); // no answer: the connection just closes
            } else {
                LocalServer.send(exchange, 200, "text/plain", "late".getBytes(StandardCharsets.UTF_8));
            }
        });
        LocalServer.route("/rpc/dead", exchange -> {
            attempts.incrementAndGet();
            exchange.close();
        });

        assertEquals("late", call(LocalServer.start() + "/rpc/flaky"));
        // getAndSet(0) clears the count so the dead route is counted from zero.
        assertEquals(2, attempts.getAndSet(0));
        assertFailsWith(9, "", LocalServer.base() + "/rpc/dead");
        // The first try plus two retries, then the call gives up with code 9.
        assertEquals(3, attempts.get());
    }

    @Test
    public void onlyABrokenPipeOrALostAnswerIsRetried() {
        RetryHandler handler = new RetryHandler();

        // Retrying goes by the exception's message: a broken pipe is retried even when it is
        // wrapped in an SSL error, and a reset connection is not.
        assertTrue(handler.retryRequest(new SocketException("Broken pipe"), 1, null));
        assertTrue(handler.retryRequest(new SSLException("write failed: Broken pipe"), 2, null));
        assertFalse(handler.retryRequest(new SocketException("Connection reset"), 1, null));
        // A lost answer is no longer retried on the third execution, which caps the attempts at
        // three.
        assertFalse(handler.retryRequest(new NoHttpResponseException("none"), 3, null));
    }

    /**
     * The call must throw RequestException carrying exactly this code and message.
     */
    private static void assertFailsWith(int code, String message, String url) {
        try {
            call(url);
            fail("no RequestException");
        } catch (RequestException e) {
            assertEquals(code, e.getCode());
            assertEquals(message, e.getMessage());
        }
    }
}
