/*
 * Thin class over the served com.loopj.android:android-async-http 1.4.8, under the name the code
 * imports (a renamed copy of that library).
 */
package cn.m4399.recharge.thirdparty.http;

public abstract class BinaryHttpResponseHandler extends com.loopj.android.http.BinaryHttpResponseHandler {
    /**
     * The library hands responses whose content type is not in allowedContentTypes to the failure
     * callback.
     */
    public BinaryHttpResponseHandler(String[] allowedContentTypes) {
        super(allowedContentTypes);
    }
}
