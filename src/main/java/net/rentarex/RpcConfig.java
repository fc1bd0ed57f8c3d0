package net.rentarex;

import java.util.List;

import org.apache.http.Header;

/**
 * The headers a RequestContext adds to every request.
 */
public class RpcConfig {

    private final List<Header> headers;

    RpcConfig(List<Header> headers) {
        this.headers = headers;
    }

    public List<Header> getHeaders() {
        // This is the list given to the constructor, not a copy.
        return headers;
    }
}
