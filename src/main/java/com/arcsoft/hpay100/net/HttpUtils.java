/*
 * Builds GET, JSON POST and URL-encoded form POST requests, adds an Accept-Encoding gzip header to
 * each, and sends them through execute. Some overloads first merge common parameters from
 * CommonParams into the parameter map. Overloads without a client argument make a new
 * DefaultHttpClient per call, while the others use the one the caller passes. execute turns a 200,
 * 301 or 302 response into an HttpResult that carries headers, cookies, the entity and any
 * redirect location, and returns null for every other status.
 */
package com.arcsoft.hpay100.net;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.hpay100.utils.CommonParams;
import com.arcsoft.hpay100.utils.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtils {
	public static final String CHARSET_UTF8 = "utf-8";

	public static final String ENCODING_GZIP = "gzip";
	public static final int CONNECT_TIMEOUT = 20 * 1000;
	public static final int SOCKET_TIMEOUT = 30 * 1000;

	/**
	 * Sends entity as a UTF-8 body with content type application/json. context is not used. When
	 * header is given, the caller's own map gains the Accept-Encoding entry.
	 */
	public static HttpResult postJson(Context context, String url, Map header,
			String entity) throws IOException {
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		if(header == null)
			header = new HashMap();
		addGzipAcceptEncoding(header);
		if (header != null) {
			httpPost.setHeaders(toHeaders(header));
		}
		LogUtil.debug("dalongTest", "json:" + entity);
		StringEntity stringEntity = new StringEntity(entity, CHARSET_UTF8);
		stringEntity.setContentEncoding("UTF-8");
		stringEntity.setContentType("application/json");
		httpPost.setEntity(stringEntity);

		return execute(httpClient, httpPost);
	}

	/**
	 * Form POST without common parameters, encoded as UTF-8. Every key and value in param and
	 * header must be a String, or the casts throw ClassCastException.
	 */
	public static HttpResult postForm(Context context, String url, Map header,
			Map param) throws IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (param == null) {
			param = new HashMap();
		}
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		for (Object key : param.keySet()) {
			pairs.add(new BasicNameValuePair((String) key, (String) param
					.get(key)));
		}
		HttpPost httpPost = new HttpPost(url);
		if(header == null)
			header = new HashMap();
		addGzipAcceptEncoding(header);
		if (header != null) {
			httpPost.setHeaders(toHeaders(header));
		}
		httpPost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET_UTF8));

		return execute(httpClient, httpPost);
	}

	/**
	 * 以PostForm发送请求，并附加公共参数
	 */
	public static HttpResult postForm(Context context, String url, Map header,
			Map param, String fmt) throws IOException {
		return postForm(context, url, header, param, fmt, true);
	}

	public static HttpResult postForm(Context context, String url, Map header,
			Map param, String fmt, DefaultHttpClient client) throws IOException {
		return postForm(context, url, header, param, fmt, client, true);
	}

	/**
	 * 以PostForm发送请求，isPID 为 true 时附加公共参数
	 */
	public static HttpResult postForm(Context context, String url, Map header,
			Map param, String fmt, DefaultHttpClient client, boolean isPID)
			throws IOException {
		// A null param becomes an empty map, so the common parameters still have somewhere to go.
		if (param == null) {
			param = new HashMap();
		}
		if (isPID) {
			// CommonParams.addCommonParams receives the same map the caller passed in.
			CommonParams.addCommonParams(context, param);
		}
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		for (Object key : param.keySet()) {
			pairs.add(new BasicNameValuePair((String) key, (String) param
					.get(key)));
		}
		HttpPost httpPost = new HttpPost(url);
		if(header == null)
			header = new HashMap();
		addGzipAcceptEncoding(header);
		if (header != null) {
			httpPost.setHeaders(toHeaders(header));
		}
		// fmt is the charset used to URL-encode the form body.
		httpPost.setEntity(new UrlEncodedFormEntity(pairs, fmt));

		return execute(client, httpPost);
	}

	public static HttpResult postForm(Context context, String url, Map header,
			Map param, String fmt, boolean isPID) throws IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (param == null) {
			param = new HashMap();
		}
		if (isPID) {
			CommonParams.addCommonParams(context, param);
		}
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		for (Object key : param.keySet()) {
			pairs.add(new BasicNameValuePair((String) key, (String) param
					.get(key)));
		}
		HttpPost httpPost = new HttpPost(url);
		if(header == null)
			header = new HashMap();
		addGzipAcceptEncoding(header);
		if (header != null) {
			httpPost.setHeaders(toHeaders(header));
		}
		httpPost.setEntity(new UrlEncodedFormEntity(pairs, fmt));

		return execute(httpClient, httpPost);
	}

	// 仅对 200、301、302 返回结果，其余情况返回 null
	public static HttpResult execute(AbstractHttpClient httpClient,
			HttpUriRequest httpUriRequest) throws IOException {

		HttpResult httpResult = null;
		try {
			// Sets the hostname verifier on the shared default SSL socket factory. Any failure is
			// printed and the request still goes ahead.
			SSLSocketFactory.getSocketFactory().setHostnameVerifier(
					SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A new interceptor is added to httpClient on every call.
		httpClient.addResponseInterceptor(new ResponseInterceptor());
		HttpResponse response = httpClient.execute(httpUriRequest);
		httpResult = new HttpResult();
		if (response != null) {
			int statusCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode
					|| HttpStatus.SC_MOVED_PERMANENTLY == statusCode
					|| HttpStatus.SC_MOVED_TEMPORARILY == statusCode) {
				httpResult.setStatusCode(statusCode);
			} else {
				return null;
			}
			httpResult.setHeaders(response.getAllHeaders());
			httpResult.setCookieString(cookiesToString(httpClient.getCookieStore()
					.getCookies()));
			httpResult.setCookieMap(cookiesToMap(httpClient.getCookieStore().getCookies()));
			httpResult.setEntity(response.getEntity());
			httpResult.setRequest(httpUriRequest);
			if (HttpStatus.SC_MOVED_PERMANENTLY == statusCode
					|| HttpStatus.SC_MOVED_TEMPORARILY == statusCode) {
				// For redirects, Location is looked up in HttpResult's header map and its value is
				// cast to Header. When that header is absent, location stays unset.
				HashMap map = httpResult.getHeaderMap();
				if (map != null) {
					Object loc = map.get("Location");
					if (loc != null) {
						httpResult.setLocation(((Header) loc).getValue());
					}
				}

			}
			return httpResult;
		}
		return null;

	}

	/**
	 * Starts the query with "&" when url already has a "?" past its first character, otherwise
	 * with "?". Example: url "a?x=1" and {y:"2"} gives "&y=2". Keys and values are URL-encoded in
	 * the charset fmt.
	 */
	public static String buildQuery(String url, Map param, String fmt) throws UnsupportedEncodingException {
		String query = "?";
		if (!TextUtils.isEmpty(url)) {
			// The test is "> 0", so a "?" at index 0 does not count as an existing query.
			if (url.indexOf("?") > 0) {
				query = "&";
			}
		}
		for (Object key : param.keySet()) {
			query += URLEncoder.encode((String) key, fmt) + "=" + URLEncoder.encode((String) param.get(key), fmt) + "&";
		}
		// Drops the trailing "&" that follows the last pair.
		return query.substring(0, query.length() - 1);
	}

	/**
	 * Joins cookies as name=value separated by ";". For example, cookies a=1 and b=2 give
	 * "a=1;b=2", and an empty list gives "".
	 */
	public static String cookiesToString(List cookies) {
		StringBuffer buff = new StringBuffer();
		Cookie cookie;
		// The update clause runs after each body pass, so every name is followed by "=value;".
		for (Iterator ite = cookies.iterator(); ite.hasNext(); buff.append("=")
				.append(cookie.getValue()).append(";")) {
			cookie = (Cookie) ite.next();
			buff.append(cookie.getName());
		}

		if (buff.length() > 0) {
			// Removes the final ";".
			buff.deleteCharAt(buff.length() - 1);
		}
		return buff.toString();
	}

	/**
	 * Makes one header per map entry, in the map's iteration order. Keys and values must be
	 * Strings.
	 */
	public static Header[] toHeaders(Map map) {
		Header headers[] = new BasicHeader[map.size()];
		int i = 0;
		for (Object key : map.keySet()) {
			headers[i] = new BasicHeader((String) key, (String) map
					.get(key));
			i++;
		}
		return headers;
	}

	public static HttpResult get(Context context, String url, Map header,
			Map param) throws IOException {
		// Uses UTF-8, a new client and common parameters.
		return get(context, url, header, param, "UTF-8", true);
	}

	public static HttpResult get(Context context, String url, Map header,
			Map param, String fmt, DefaultHttpClient client) throws IOException {
		return get(context, url, header, param, fmt, client, true);
	}

	public static HttpResult get(Context context, String url, Map header,
			Map param, String fmt, DefaultHttpClient client, boolean isPID)
			throws IOException {

		if (param == null) {
			param = new HashMap();
		}
		if (isPID) {
			CommonParams.addCommonParams(context, param);
		}

		// The query is appended straight onto url, and buildQuery picks "?" or "&" depending on
		// what url already contains.
		String query = param == null ? "" : buildQuery(url, param, fmt);
		url += query;

		HttpGet httpGet = new HttpGet(url);
		if(header == null)
			header = new HashMap();
		addGzipAcceptEncoding(header);
		if (header != null) {
			httpGet.setHeaders(toHeaders(header));
		}

		return execute(client, httpGet);
	}

	public static HttpResult get(Context context, String url, Map header,
			Map param, String fmt, boolean isPID) throws IOException {

		if (param == null) {
			param = new HashMap();
		}
		if (isPID) {
			CommonParams.addCommonParams(context, param);
		}
		AbstractHttpClient httpClient = new DefaultHttpClient();
		String query = param == null ? "" : buildQuery(url, param, fmt);
		url += query;

		HttpGet httpGet = new HttpGet(url);
		if(header == null)
			header = new HashMap();
		addGzipAcceptEncoding(header);
		if (header != null) {
			httpGet.setHeaders(toHeaders(header));
		}

		return execute(httpClient, httpGet);
	}

	/**
	 * Writes into the caller's map and replaces any existing Accept-Encoding value.
	 */
	public static void addGzipAcceptEncoding(Map header) {
		header.put("Accept-Encoding", ENCODING_GZIP);
	}

	/**
	 * Maps each cookie name to its value. If two cookies share a name, the later one in the list
	 * wins.
	 */
	public static Map cookiesToMap(List cookies) {
		Map m = new HashMap(cookies.size());
		Cookie cookie;
		String key;
		String value;
		// The put runs in the update clause, after key and value are set for the current cookie.
		for (Iterator ite = cookies.iterator(); ite.hasNext(); m.put(key, value)) {
			cookie = (Cookie) ite.next();
			key = cookie.getName();
			value = cookie.getValue();
		}

		return m;
	}
}
