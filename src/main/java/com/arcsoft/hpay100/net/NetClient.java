/*
 * Holds one DefaultHttpClient set up with connect and socket timeouts, a redirect-handling flag
 * and, optionally, a proxy. The static factories pick these settings. get and the postForm
 * overloads that take fmt send through this client via HttpUtils. postJson and the four-argument
 * postForm call HttpUtils overloads that create their own client. shutdown closes the client's
 * connection manager, so requests through this instance should stop after it.
 */
package com.arcsoft.hpay100.net;

import android.content.Context;

import com.arcsoft.hpay100.utils.NetworkUtil;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetClient {
	/**
	 * Created once in the constructor and never replaced.
	 */
	private DefaultHttpClient client;

	private  NetClient(Context context, int connTimeOutMillis, int soTimeOutMillis, boolean handleRedirects, boolean useProxy) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, connTimeOutMillis);
		HttpConnectionParams.setSoTimeout(httpParameters, soTimeOutMillis);
		// With redirect handling off, 301 and 302 responses reach HttpUtils.execute, which records
		// their Location.
		httpParameters.setBooleanParameter("http.protocol.handle-redirects",
				handleRedirects);
		client = new DefaultHttpClient(httpParameters);

		// The proxy is set only when useProxy is true and NetworkUtil.isWapNetwork reports true
		// for context.
		if (useProxy && NetworkUtil.isWapNetwork(context)) {
			// Host and port come from the system properties hpay100.wap.proxy.host and
			// hpay100.wap.proxy.port, with the shown defaults when they are unset.
			// Integer.getInteger also falls back to the default when the port property is not a
			// valid integer.
			HttpHost proxy = new HttpHost(System.getProperty("hpay100.wap.proxy.host", "10.0.0.172"),
					Integer.getInteger("hpay100.wap.proxy.port", 80));
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
		}

	}

	// 默认超时，不处理重定向
	public static NetClient create(Context context) {
		return new NetClient(context, HttpUtils.CONNECT_TIMEOUT, HttpUtils.SOCKET_TIMEOUT, false, false);
	}

	/**
	 * Uses the caller's timeouts, no redirect handling and no proxy.
	 */
	public static NetClient createWithTimeouts(Context context,
			int connTimeOutMillis, int soTimeOutMillis) {
		return new NetClient(context, connTimeOutMillis, soTimeOutMillis,
				false, false);
	}

	/**
	 * The proxy may still be skipped; see the constructor.
	 */
	public static NetClient createWithProxy(Context context,
			int connTimeOutMillis, int soTimeOutMillis, boolean useProxy) {
		return new NetClient(context, connTimeOutMillis, soTimeOutMillis,
				false, useProxy);
	}
	
	/**
	 * Uses the default timeouts from HttpUtils, 20000 ms for connect and 30000 ms for the socket.
	 */
	public static NetClient createWithRedirects(Context context, boolean handleRedirects) {
		return new NetClient(context, HttpUtils.CONNECT_TIMEOUT, HttpUtils.SOCKET_TIMEOUT, handleRedirects, false);
	}

	public HttpResult postJson(Context context, String url, Map header,
			String entity) throws IOException {
		// The request goes through a new DefaultHttpClient inside HttpUtils, not through this
		// instance's client.
		return HttpUtils.postJson(context, url, header, entity);
	}

	public HttpResult postForm(Context context, String url, Map header,
			Map param) throws IOException {
		return HttpUtils.postForm(context, url, header, param);
	}

	public HttpResult get(Context context, String url, Map header, Map param,
			String encode) throws IOException {
		// Sends through this client and adds the common parameters.
		return HttpUtils.get(context, url, header, param, encode, client);
	}

	public HttpResult get(Context context, String url, Map header, Map param,
			String encode, boolean isPID) throws IOException {
		return HttpUtils.get(context, url, header, param, encode, client, isPID);
	}

	/**
	 * 关闭 httpClient
	 */
	public void shutdown() {
		if (null != client) {
			// Releases the client's connections. The null check only guards a field that the
			// constructor always sets.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 使用本客户端以PostForm发送请求
	 */
	public HttpResult postForm(Context context, String url, Map header,
			Map param, String fmt) throws IOException {
		// Sends through this client with fmt as the form charset and adds the common parameters.
		return HttpUtils.postForm(context, url, header, param, fmt, client);
	}

	public HttpResult postForm(Context context, String url, Map header,
			Map param, String fmt, boolean isPID) throws IOException {
		return HttpUtils.postForm(context, url, header, param, fmt, client,
				isPID);
	}
}
