package net.rentarex;

import java.util.List;

import org.apache.http.Header;

/**
 * Where requests go (url), whether the client takes gzip answers, the headers every request adds
 * (getConfig) and the transport that sends them.
 */
public class RequestContext {

    private final String url;
    private final boolean gzip;
    private final RpcConfig config;
    /**
     * There is one transport per context. It keeps no per-request state, so all requests share it.
     */
    private final HttpTransport transport = new HttpTransport();

    public RequestContext(String url, boolean gzip, List<Header> headers) {
        this.url = url;
        this.gzip = gzip;
        // RpcConfig keeps this list itself, so later changes to it show in getConfig.
        this.config = new RpcConfig(headers);
    }

    public String getUrl() {
        return url;
    }

    public boolean isGzip() {
        return gzip;
    }

    public RpcConfig getConfig() {
        return config;
    }

    public HttpTransport getTransport() {
        return transport;
    }
}
