/*
 * Thin class over the served com.loopj.android:android-async-http 1.4.8, under the name the code
 * imports (a renamed copy of that library).
 */
package cn.m4399.recharge.thirdparty.http;

import java.util.Map;

public class RequestParams extends com.loopj.android.http.RequestParams {
    public RequestParams() {
        super();
    }

    /**
     * Each entry of source becomes one request parameter.
     */
    public RequestParams(Map<String, String> source) {
        super(source);
    }
}
