/*
 * Parses the CtAuth pre-login JSON reply into a code, a message and data fields, and judges
 * whether the result can still be used. A status counts as usable only when its code is 0 and the
 * current time is before expiredTime, which is compared with System.currentTimeMillis and so read
 * as epoch milliseconds.
 */
package cn.m4399.operate.login.onekey.ct;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.m4399.recharge.utils.common.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

class CtPreLoginStatus {
    /**
     * Default for any status not filled from a reply, including JSON that fails to parse;
     * getDisplayMessage picks a dedicated string for it.
     */
    long code = 80104L;
    private String message;
    private String accessCode;
    private long expiredTime;
    String operatorType;

    static CtPreLoginStatus parse(String json) {
        CtPreLoginStatus status = new CtPreLoginStatus();
        try {
            JSONObject jobj = new JSONObject(json);
            status.code = jobj.optLong("result", 80104L);
            status.message = jobj.optString("msg", "");
            // For this code a local over-limit string replaces the SDK's message.
            if (status.code == -10008) {
                status.message = ResourceUtils.getString("m4399_login_error_over_limit");
            }

            // data
            JSONObject data = jobj.optJSONObject("data");
            if (data != null) {
                status.accessCode = data.optString("accessCode");
                status.expiredTime = data.optLong("expiredTime");
                status.operatorType = data.optString("operatorType");
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, so an unparsable string yields a status that keeps
            // every default, code 80104 included.
            e.printStackTrace();
        }
        return status;
    }

    boolean isValid() {
        return code == 0 && System.currentTimeMillis() < expiredTime;
    }

    String getDisplayMessage() {
        // A non-empty SDK message wins; otherwise the text depends only on the code.
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        return code == 80104L
                ? ResourceUtils.getString("ct_account_error_not_pre_login")
                : "Unknown error";
    }

    @NonNull
    @Override
    public String toString() {
        // operatorType is not included in this output.
        return "CtPreLoginStatus{"
                + "code="
                + code
                + ", message='"
                + message
                + '\''
                + ", accessCode='"
                + accessCode
                + '\''
                + ", expiredTime="
                + expiredTime
                + '}';
    }
}
