/*
 * Entity wrapper that decompresses gzip content. It reports no content encoding and an unknown
 * length, because the body it yields is already decoded and its size differs from the compressed
 * size.
 */
package com.arcsoft.hpay100.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class GzipDecodingEntity extends DecodingEntityWrapper {
    
    public GzipDecodingEntity(
            HttpEntity wrapped) {
        super(wrapped);
    }
    
    @Override
    InputStream decode(InputStream wrapped) throws IOException {
        return new GZIPInputStream(wrapped);
    }
    
    @Override
    public Header getContentEncoding() {
        return null;
    }
    
    @Override
    public long getContentLength() {
        return -1;
    }

}
