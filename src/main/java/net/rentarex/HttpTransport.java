package net.rentarex;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends a built request as an HTTP POST on a background thread, retrying as RetryHandler decides
 * and decoding a gzip answer; the future answers the body of a 200 answer, or fails with the
 * server's ApiError.
 */
public class HttpTransport {

    /**
     * A cached pool starts a thread whenever none is idle, so requests never wait in a queue.
     * Daemon threads do not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "rpc-transport");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Future<RpcResponse> execute(final HttpRequestBuilder builder) {
        return EXECUTOR.submit(new Callable<RpcResponse>() {
            @Override
            public RpcResponse call() throws Exception {
                // A fresh client for each request, shut down in finally, so no connection outlives
                // the call.
                DefaultHttpClient client = new DefaultHttpClient();
                client.setHttpRequestRetryHandler(new RetryHandler());
                // Decodes gzip and deflate answers before the body is read as text.
                client.addResponseInterceptor(new ResponseContentEncoding());
                HttpPost post = new HttpPost(builder.url);
                for (Header header : builder.headers) {
                    post.addHeader(header);
                }
                if (builder.body != null) {
                    ByteArrayEntity entity = new ByteArrayEntity(builder.body);
                    // A null contentType leaves the entity without a Content-Type.
                    entity.setContentType(builder.contentType);
                    post.setEntity(entity);
                }
                String text;
                int status;
                try {
                    HttpResponse response = client.execute(post);
                    status = response.getStatusLine().getStatusCode();
                    // The body is read before shutdown, because shutdown closes the connection the
                    // stream uses.
                    text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                } finally {
                    client.getConnectionManager().shutdown();
                }
                // Only 200 succeeds. Any other status, including other 2xx, fails the future with
                // ApiError carrying the body.
                if (status != HttpStatus.SC_OK) {
                    throw new ApiError(status, text);
                }
                return new RpcResponse(text);
            }
        });
    }
}
