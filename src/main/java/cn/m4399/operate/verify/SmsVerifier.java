/*
 * Drives an image captcha that must be answered before an SMS code is sent to a phone number, and
 * reports each outcome through SmsCallback. loadCaptcha fetches the image and stores its
 * captcha_id. sendSmsCode then sends the typed code with that id and the phone number. sendSmsCode
 * therefore depends on an earlier successful loadCaptcha, and a fresh load replaces the id, so
 * only the latest image's code matches. Both requests use one HttpClientImpl, which cancel stops.
 */
package cn.m4399.operate.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import cn.m4399.operate.device.AccountInfo;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

import sdk.net.http.client.HttpClientImpl;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 处理图像验证码和短信验证码的类
 * <p/>
 */
public class SmsVerifier implements VerifyPresenter {
    /**
     * Written only by loadCaptcha's success path. sendSmsCode sends whatever value is current, and
     * before any successful load it is still unset.
     */
    private String captchaId;
    private SmsCallback callback;
    private HttpClientImpl httpClient = new HttpClientImpl();

    public SmsVerifier(SmsCallback callback) {
        this.callback = callback;
    }

    /**
     * Stops any pending captcha or SMS request on the shared client.
     */
    public void cancel() {
        httpClient.cancelAllRequests(true);
    }

    public void sendSmsCode(String captchaCode, String phoneNumber) {
        // A null or empty captcha code fails locally with an empty message, and no request is
        // sent. The phone number is not checked here and goes to the server as given.
        if (captchaCode == null || captchaCode.isEmpty()) {
            callback.onSmsError("");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().getDevice());
        params.put("captcha_id", captchaId);
        params.put("captcha_code", captchaCode);
        params.put("phone", phoneNumber);

        Logger.debug(" params: " + params);
        httpClient.post(ApiUrls.SEND_SMS_URL, params,
            new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Logger.debug(" onFailure: " + responseString + " , headers");
                    // Transport failures use the localized network error text, which tells them
                    // apart from server rejections that pass an empty string.
                    callback.onSmsError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Logger.debug(" response: " + response);
                    // Code 200 means the SMS was sent. Code 10211 is singled out as a phone number
                    // problem with its own localized text, and any other code gives onSmsError
                    // with an empty message.
                    int code = response.optInt("code");
                    if (code == 200) {
                        callback.onSmsSent();
                        return;
                    }

                    if (code == 10211) {
                        callback.onPhoneError(ResourceUtils.getString("m4399_ope_verify_sms_phone_number_err_text"));
                    } else {
                        callback.onSmsError("");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    callback.onSmsError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
                }
            }
        );
    }

    /**
     * Posts the device and, only when a login state exists, that state too, so the request also
     * works before login.
     */
    public void loadCaptcha() {
        RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().getDevice());
        AccountInfo accountInfo = SdkContext.getInstance().getAccountInfo();
        if (!TextUtils.isEmpty(accountInfo.getState())) {
            params.put("state", accountInfo.getState());
        }

        Logger.debug(" params: " + params);
        httpClient.post(ApiUrls.SMS_CAPTCHA_URL, params,
            new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Logger.debug(" responseString: " + responseString);
                    callback.onCaptchaError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Logger.debug(" response: " + response);
                    // Here success is also code 200. The id and the Base64 "image" are read from
                    // "result", and the image is decoded to a Bitmap for the callback. Other codes
                    // pass the server message to onCaptchaError.
                    int code = response.optInt("code");
                    if (code == 200) {
                        JSONObject result = response.optJSONObject("result");
                        // Stored before the callback runs, so a caller that sends the SMS straight
                        // from onCaptchaLoaded already uses the new id.
                        captchaId = result.optString("captcha_id");
                        String imageEncoded = result.optString("image");
                        Logger.verbose(imageEncoded);
                        byte[] bytes = Base64.decode(imageEncoded, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        callback.onCaptchaLoaded(bitmap);
                    } else {
                        callback.onCaptchaError(response.optString("message"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    callback.onCaptchaError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
                }
            }
        );
    }

    /**
     * 接口协议结果回调
     * <p/>
     */
    public interface SmsCallback {
        /**
         * Captcha results go to onCaptchaLoaded or onCaptchaError. SMS results go to onSmsSent,
         * onPhoneError or onSmsError.
         */
        void onCaptchaLoaded(Bitmap bitmap);

        void onSmsSent();

        void onPhoneError(String msg);

        void onCaptchaError(String error);

        void onSmsError(String error);
    }
}
