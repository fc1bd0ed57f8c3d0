package cn.m4399.operate.control.onekey.wo;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Wo SDK's answer to getLoginPhone; an answer that is not JSON keeps code 80104 and becomes
 * the message.
 */
class PreLoginResult {
    long code = 80104L;
    String message;
    String detail;
    String accessCode;
    String phoneNo;
    private long expiredTime;

    static PreLoginResult parse(String json) {
        PreLoginResult result = new PreLoginResult();
        try {
            JSONObject answer = new JSONObject(json);
            result.code = answer.optLong("code", 80104L);
            result.message = answer.optString("message");
            result.detail = answer.optString("detail");
            JSONObject data = answer.optJSONObject("data");
            if (data != null) {
                result.accessCode = data.optString("accessCode");
                result.phoneNo = data.optString("phoneNo");
                // A missing expiredTime reads as 0, which is always in the past, so such a result
                // is never valid.
                result.expiredTime = data.optLong("expiredTime");
            }
        } catch (JSONException e) {
            result.message = json;
        }
        return result;
    }

    boolean isValid() {
        // All three must hold. expiredTime is compared with currentTimeMillis, so it is epoch
        // milliseconds: expiredTime = now + 60000 stays valid for one more minute.
        return code == 0 && !TextUtils.isEmpty(accessCode) && System.currentTimeMillis() < expiredTime;
    }

    @NonNull
    @Override
    public String toString() {
        // accessCode and detail are left out of the text.
        return "PreLoginResult{code=" + code + ", message='" + message + "', phoneNo='" + phoneNo
                + "', expiredTime=" + expiredTime + '}';
    }
}
