/*
 * Retry policy for Apache HttpClient: it retries only when no response arrived, or when a socket
 * or SSL error reports a broken pipe.
 */
package net.rentarex;

import java.io.IOException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

public class RetryHandler implements HttpRequestRetryHandler{
        @Override
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            // executionCount starts at 1, so this allows at most three executions in all.
            if (executionCount >= 3) return false;
            if (exception instanceof NoHttpResponseException) return true;
            if ((exception instanceof SocketException || exception instanceof SSLException) && exception.getMessage() != null
                    && exception.getMessage().contains("Broken pipe")) {
                return true;
            }
            return false;
        }
    }
