package sdk.net.http.client;

import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;

/**
 * The one HTTP client of the operate and recharge code (its callers imported it from several
 * packages).
 */
public class HttpClientImpl extends AsyncHttpClient {
}
