package com.arcsoft.hpay100.net;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Hands a gzip-encoded answer's body to GzipDecodingEntity, so callers read plain bytes.
 */
public class ResponseInterceptor implements HttpResponseInterceptor {

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		HttpEntity entity = response.getEntity();
		// An answer with no body has nothing to decode.
		if (entity == null) {
			return;
		}
		Header encoding = entity.getContentEncoding();
		if (encoding == null) {
			return;
		}
		// Content-Encoding may list several codings. gzip anywhere among them, in any case, swaps
		// the entity once.
		for (HeaderElement element : encoding.getElements()) {
			if (HttpUtils.ENCODING_GZIP.equalsIgnoreCase(element.getName())) {
				response.setEntity(new GzipDecodingEntity(entity));
				return;
			}
		}
	}
}
