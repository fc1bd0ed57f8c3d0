/*
 * Wraps one asynchronous HTTP call and turns its JSON reply into a Result for a Callback. The
 * three-argument constructor issues a GET, the four-argument one POSTs params, and both create one
 * parser instance from the given class. execute lazily creates a client shared by all requests and
 * sends the call. On success the body is decoded as UTF-8 JSON, the parser decides success from
 * the status and body and fills itself from "result"; transport failures and decode errors produce
 * failed Results instead.
 */
package cn.m4399.operate.login.onekey.core.http;

import cn.m4399.operate.login.onekey.core.Callback;
import cn.m4399.operate.login.onekey.core.Logger;
import cn.m4399.operate.login.onekey.core.Result;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.AsyncHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest<T extends ResponseParser> {
    /**
     * Static, so every HttpRequest shares the one client created on the first execute.
     */
    private static AsyncHttpClient httpClient;
    private int method;
    private String url;
    private Map<String, String> params;
    private Callback<T> callback;

    /**
     * One parser instance, filled on success and returned inside the Result, so executing the same
     * request twice reuses and refills it.
     */
    private final T resultTemplate;
    /**
     * Serializes callback delivery between the failure and success handlers of this request.
     */
    private final Object lock = new Object();

    private HttpRequest(
            final int method,
            final String url,
            Map<String, String> params,
            Class<T> resultParser,
            final Callback<T> callback) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callback = callback;
        resultTemplate = createInstance(resultParser);
    }

    /**
     * Post request
     */
    public HttpRequest(
            final String url,
            Map<String, String> params,
            Class<T> resultParser,
            final Callback<T> callback) {
        this(1, url, params, resultParser, callback);
    }

    /**
     * Get request
     */
    public HttpRequest(final String url, Class<T> resultParser, final Callback<T> callback) {
        this(0, url, null, resultParser, callback);
    }

    public void execute() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
        }

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(
                    int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                synchronized (lock) {
                    if (callback != null) {
                        // Here the HTTP status code becomes the Result code, whereas a parsed
                        // reply uses the body's "code" field.
                        callback.onResult(new Result<T>(statusCode, false, error.getMessage()));
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                synchronized (lock) {
                    if (callback != null) {
                        callback.onResult(parseResponse(statusCode, headers, responseBody));
                    }
                }
            }
        };

        // 0: GET, 1: POST
        if (method == 0) {
            httpClient.get(url, responseHandler);
        } else if (method == 1) {
            httpClient.post(url, new RequestParams(params), responseHandler);
        } else {
            // Any other method value only logs, and the callback is never invoked.
            Logger.verbose("Not support method: %d", method);
        }
    }

    private Result<T> parseResponse(final int statusCode, Header[] headers, byte[] responseBody) {
        Result<T> result;
        try {

            String resultJson = new String(responseBody, "utf-8");
            Logger.verbose("%s, %s, %s", url, params, resultJson);

            JSONObject jsonObject = new JSONObject(resultJson);
            // code & message
            int resultCode = jsonObject.optInt("code", -1);
            String errorMessage = jsonObject.optString("message", "");
            // Is success
            if (resultTemplate.isSuccess(statusCode, jsonObject)) {
                // result
                JSONObject jsonResult = jsonObject.optJSONObject("result");
                // optJSONObject gives null when "result" is absent or is not an object, and that
                // null goes to the parser as is.
                resultTemplate.parseResponse(jsonResult);

                result = new Result<>(resultCode, true, errorMessage, resultTemplate);
            } else {
                result = new Result<>(resultCode, false, errorMessage);
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            // Decoding or JSON errors map to code 185, with a string resource id, looked up by
            // name, passed as the message argument.
            result =
                    new Result<>(
                            185L, false, ResourceUtils.getStringId("m4399_login_volley_parse_error"));
        }
        return result;
    }

    /**
     * Needs a public no-argument constructor on the parser class; if instantiation fails, the
     * stack trace is printed and null is returned, so resultTemplate stays null.
     */
    private T createInstance(Class<T> resultParser) {
        try {
            return resultParser.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
