package cn.m4399.operate.control.onekey.wo;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Wo SDK's answer to getLoginToken: code 0 with the token, else an error code.
 */
class LoginTokenResult {
    /**
     * 3 stays when the answer has no "code" or is not JSON.
     */
    long code = 3L;
    String message;
    String token;

    static LoginTokenResult parse(String json) {
        LoginTokenResult result = new LoginTokenResult();
        try {
            JSONObject answer = new JSONObject(json);
            result.code = answer.optLong("code", 3L);
            result.message = answer.optString("message");
            JSONObject data = answer.optJSONObject("data");
            if (data != null) {
                result.token = data.optString("token");
            }
        } catch (JSONException e) {
            // Text that is not JSON becomes the message, so the cause still shows; the token stays
            // null.
            result.message = json;
        }
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // The token is left out of the text.
        return "LoginTokenResult{code=" + code + ", message='" + message + "'}";
    }
}
