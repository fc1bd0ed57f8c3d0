package net.rentarex;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * What a request hands to the transport: url, the RPC method, body, content type and headers.
 */
public class HttpRequestBuilder {

    final String url;
    Method method;
    /**
     * With a null body the POST goes without an entity, and contentType is unused.
     */
    byte[] body;
    String contentType;
    /**
     * Kept in order. A name added twice is sent twice, because HttpTransport adds each header.
     */
    final List<Header> headers = new ArrayList<Header>();

    public HttpRequestBuilder(String url) {
        this.url = url;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void addHeader(String name, String value) {
        addHeader(new BasicHeader(name, value));
    }

    public void addHeader(Header header) {
        headers.add(header);
    }
}
