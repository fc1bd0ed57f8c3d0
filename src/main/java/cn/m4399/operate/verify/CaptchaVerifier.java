/*
 * Runs a click-captcha check in two server round trips and reports each outcome through a
 * CaptchaCallback. loadCaptcha fetches the challenge image and prompt and remembers its captchaId.
 * verify then sends the clicked points for that id, and an accepted answer yields a token that
 * validateToken posts back for the final decision. verify must follow a successful loadCaptcha,
 * because the id it sends is only set there. All requests share one HttpClientImpl, so cancel
 * stops whichever step is in flight, including the chained token check.
 */
package cn.m4399.operate.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Pair;

import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

import sdk.net.http.client.HttpClientImpl;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 安全校验的验证码模式
 */
public class CaptchaVerifier implements VerifyPresenter {

    /**
     * One client carries every request of this verifier, which is what lets cancel reach all of
     * them at once.
     */
    private HttpClientImpl httpClient = new HttpClientImpl();
    private CaptchaCallback callback;
    /**
     * Set by each successful loadCaptcha and read by verify and validateToken. A newer load
     * replaces it, so answers always refer to the last image shown.
     */
    private String captchaId;

    public CaptchaVerifier(CaptchaCallback callback) {
        this.callback = callback;
    }

    /**
     * Final step of the chain, called only from verify's success path. Unlike the captcha
     * endpoints, this one signals success with code 200, and any other code passes the server's
     * message to onVerifyError.
     */
    private void validateToken(String vToken) {
        RequestParams params = new RequestParams();
        params.put("captcha_id", captchaId);
        params.put("v_token", vToken);
        params.put("device", SdkContext.getInstance().getDevice());

        Logger.debug("validateToken params: " + params);

        httpClient.post(ApiUrls.VALIDATE_TOKEN_URL, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug("validateToken errorResponse: " + errorResponse);
                // Transport failures report the localized network error text, because the server
                // gave no usable message.
                callback.onVerifyError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("validateToken response: " + response);

                // optInt yields 0 when "code" is missing, so such a response falls to the error
                // branch.
                int code = response.optInt("code");
                if (code == 200) {
                    callback.onVerified();
                } else {
                    callback.onVerifyError(response.optString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug("validateToken responseString: " + responseString);
                callback.onVerifyError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }
        });
    }

    /**
     * Stops every request on the shared client, covering the load, the verify and the token check
     * chained from verify.
     */
    public void cancel() {
        httpClient.cancelAllRequests(true);
    }

    /**
     * @param url 校验验证码接口获取验证码
     */
    public void loadCaptcha(String url) {
        // The url comes from the caller rather than a fixed endpoint. Success here is code 100,
        // and only then are the image and id taken from "result".
        httpClient.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug(" errorResponse: " + errorResponse);
                callback.onLoadError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug(" response: " + response);

                int code = response.optInt("code");
                if (code == 100) {
                    JSONObject result = response.optJSONObject("result");
                    // The image arrives as Base64 text in "img" and is decoded to bytes, then to a
                    // Bitmap for the callback.
                    byte[] imgBytes = Base64.decode(result.optString("img"), Base64.DEFAULT);
                    Bitmap source = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                    captchaId = result.optString("captchaId");
                    // The server's "text" is inserted into a localized template, so the callback
                    // receives a ready-to-show prompt.
                    String formatText =
                            String.format(ResourceUtils.getString("m4399_ope_verify_click_captcha_text"),
                                    result.optString("text"));

                    callback.onCaptchaLoaded(source, formatText);

                } else {
                    callback.onLoadError(response.optString("message"));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug(" responseString: " + responseString);
                callback.onLoadError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }
        });
    }

    /**
     * @param traces 通过点击验证码组装的一组坐标
     */
    public void verify(List<Pair<Integer, Integer>> traces) {
        RequestParams params = new RequestParams();
        params.put("captchaId", captchaId);
        params.put("refer", "sdk");

        // The points go as one JSON string in "v"; see encodePoints for its layout.
        params.put("v", encodePoints(traces));

        Logger.debug(" params: " + params);
        httpClient.get(ApiUrls.CAPTCHA_VERIFY_URL, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug(" errorResponse: " + errorResponse);
                callback.onVerifyError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug(" response: " + response);

                int code = response.optInt("code");
                // Code 100 means the clicks were accepted, but the callback is not told yet. The
                // returned token must still pass validateToken, which alone calls onVerified.
                if (code == 100) {
                    // 校验成功会得到token
                    JSONObject result = response.optJSONObject("result");
                    String token = result.optString("token");

                    // 再校验token
                    validateToken(token);
                } else {
                    callback.onVerifyError(response.optString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug(" responseString: " + responseString);
                callback.onVerifyError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }
        });
    }

    /**
     * Builds the JSON text by hand: fixed "w" and "h" values, then a "c" array with one object per
     * point in list order. For traces (10,20) and (30,40) it returns
     * {"w":544,"h":306,"c":[{"x":10,"y":20},{"x":30,"y":40}]}.
     */
    private String encodePoints(List<Pair<Integer, Integer>> traces) {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"w\":544,\"h\":306,\"c\":[");
        for (Pair<Integer, Integer> pair : traces) {
            builder.append("{\"x\":").append(pair.first);
            builder.append(",\"y\":").append(pair.second);
            builder.append("}").append(",");
        }

        // Each point leaves a trailing comma, and only the last one is removed. The emptiness
        // check matters: with no points, lastIndexOf would find the comma before "c" and break the
        // header, whereas skipping it yields "c":[].
        if (!traces.isEmpty()) {
            int lastIndex = builder.lastIndexOf(",");
            builder.replace(lastIndex, lastIndex + 1, "");
        }

        builder.append("]}");
        return builder.toString();
    }

    /**
     * Load results go to onCaptchaLoaded or onLoadError. Results of verify and of the token check
     * go to onVerified or onVerifyError.
     */
    public static interface CaptchaCallback {
        void onCaptchaLoaded(Bitmap bitmap, String text);

        void onVerified();

        void onLoadError(String errorMsg);

        void onVerifyError(String errorMsg);
    }
}
