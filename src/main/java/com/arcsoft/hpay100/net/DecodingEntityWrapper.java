/*
 * Wraps an HTTP entity so that its content is read through a decoding stream that a subclass
 * supplies. getContent passes the wrapped entity's raw stream to decode, and writeTo copies the
 * decoded stream to an output stream and then closes it.
 */
package com.arcsoft.hpay100.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

abstract class DecodingEntityWrapper extends HttpEntityWrapper {
    
    private static final int BUFFER_SIZE = 2048;
    
    /**
     * Decoded stream for a streaming entity. It is made on the first getContent call and returned
     * again after that, because a streaming entity's raw content can be read only once.
     */
    private InputStream decodedContent;
    
    public DecodingEntityWrapper(HttpEntity wrapped) {
        super(wrapped);
    }
    
    @Override
    public InputStream getContent() throws IOException {
        if (this.wrappedEntity.isStreaming()) {
            if (this.decodedContent == null) {
                this.decodedContent = decode(this.wrappedEntity.getContent()); 
            }
            return this.decodedContent;
        } else {
            // A repeatable entity gets a new decoded stream on each call.
            return decode(this.wrappedEntity.getContent());
        }
    }
    
    /**
     * Read the decoded stream and write into the output stream.
     * This will trigger the decoding procedure.
     */
    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream instream = getContent();
        
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int readBytes = -1;
            
            while ((readBytes = instream.read(buffer)) != -1) {
                outstream.write(buffer, 0, readBytes);
            }
        } finally {
            if (instream != null) {
                try {
                	instream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }
    }
    
    /**
     * Must return a stream that yields the decoded bytes of wrapped, which is the raw content
     * stream.
     */
    abstract InputStream decode(InputStream wrapped) throws IOException;
}
