package com.arcsoft.hpay100.net;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * What HttpUtils.execute keeps of an answer: status, headers, cookies, body, the request and,
 * for a redirect, its location.
 */
public class HttpResult {
	private int statusCode;
	private Header[] headers;
	private String cookieString;
	private Map cookieMap;
	private HttpEntity entity;
	private HttpUriRequest request;
	private String location;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	/**
	 * Headers by name; when a name repeats, the last one wins. Null when no headers were set.
	 */
	public HashMap getHeaderMap() {
		if (headers == null) {
			return null;
		}
		// Keys compare case-sensitively, so "Content-Type" and "content-type" stay apart.
		HashMap map = new HashMap();
		for (Header header : headers) {
			// The value is the whole Header, not its text.
			map.put(header.getName(), header);
		}
		return map;
	}

	public void setCookieString(String cookieString) {
		this.cookieString = cookieString;
	}

	public void setCookieMap(Map cookieMap) {
		this.cookieMap = cookieMap;
	}

	public HttpEntity getEntity() {
		return entity;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public void setRequest(HttpUriRequest request) {
		this.request = request;
	}

	/**
	 * This is null unless the location was set for a redirect.
	 */
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
