/*
 * Parses the server reply to a login request into one of two shapes. isSuccess must run first
 * because it stores the reply's code. parseResponse then reads the uid, tokens and register flag
 * when the code is 100, or a masked phone number and a list of AccountCandidate entries otherwise.
 * Only HTTP 200 with code 100 or 100001 and a non-null "result" counts as success.
 */
package cn.m4399.operate.onekey;

import android.support.annotation.NonNull;

import cn.m4399.operate.login.onekey.core.http.ResponseParser;
import cn.m4399.operate.control.onekey.api.AccountCandidate;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLoginResult implements ResponseParser {

    @Override
    public boolean isSuccess(int statusCode, JSONObject result) {
        // code is stored even when false is returned, and parseResponse picks its branch from it.
        code = result.optInt("code");
        return statusCode == HttpURLConnection.HTTP_OK
                && (code == 100 ||
                code == 100001)
                && !result.isNull("result");
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (code == 100) {
            uid = result.optString("uid");
            accessToken = result.optString("accessToken");
            refreshToken = result.optString("refreshToken");
            // register is true only for the value 1; an absent value defaults to 0, which gives
            // false.
            register = result.optInt("register", 0) == 1;
        } else {
            // The default is used when the reply has no "phone".
            desensitizedPhone = result.optString("phone", "1**********");
            JSONArray jsonArray = result.optJSONArray("data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject accountObj = jsonArray.optJSONObject(i);
                    // Entries that are not objects are skipped. The candidates list is never
                    // cleared, so a second parse appends to it.
                    if (accountObj != null) {
                        candidates.add(new AccountCandidate(accountObj.optString("uid"),
                                accountObj.optString("username"),
                                accountObj.optString("nick"),
                                accountObj.optString("loginTime"),
                                accountObj.optString("sface")));
                    }
                }
            }
        }
    }

    int code;
    String desensitizedPhone;
    protected String refreshToken;
    protected String uid;
    protected String accessToken;
    protected boolean register;

    final List<AccountCandidate> candidates = new ArrayList<>();

    public String refreshToken() {
        return refreshToken;
    }

    public String uid() {
        return uid;
    }

    public String accessToken() {
        return accessToken;
    }

    public boolean register() {
        return register;
    }

    @NonNull
    @Override
    public String toString() {
        return "User{" +
                ", uid='" + uid + '\'' +
                ", code='" + code + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", register='" + register + '\'' +
                '}';
    }
}
