/*
 * Stand-in for the Unicom one-key login SDK that UniAccountHelper loads (a carrier sign-in service,
 * not served). Plain: it answers from the SIM that the device's telephony service reports. A
 * Unicom SIM with a number gets an access code (masked number, valid ten minutes), and the access
 * code gets tokens until it expires; tokenPhone() gives the server side the number behind a token.
 */
package com.unicom.xiaowo.login;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UniAuthHelper {
    private static final UniAuthHelper INSTANCE = new UniAuthHelper();
    private static final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Long> accessCodes = new HashMap<>();
    private final Map<String, String> accessPhones = new HashMap<>();
    private String appId;

    public static UniAuthHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, int cached) {
        this.appId = appId;
    }

    /** Answers here come at once, within any timeout. */
    public void setTimeout(int common, int getPhone, int getToken) {
    }

    public void getLoginPhone(Context context, ResultListener listener) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        String phone = tm.getLine1Number();
        if (TextUtils.isEmpty(appId)) {
            listener.onResult(answer(4, "not inited", null));
        } else if (!Arrays.asList("46001", "46006", "46009").contains(operator)) {
            listener.onResult(answer(1, "not a Unicom SIM: " + operator, null));
        } else if (TextUtils.isEmpty(phone)) {
            listener.onResult(answer(2, "no number", null));
        } else {
            String code = UUID.randomUUID().toString();
            long expires = System.currentTimeMillis() + 600000L;
            accessCodes.put(code, expires);
            accessPhones.put(code, phone);
            listener.onResult(answer(0, "success", "{\"accessCode\":\"" + code + "\",\"phoneNo\":\""
                    + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4)
                    + "\",\"expiredTime\":" + expires + "}"));
        }
    }

    public void getLoginToken(Context context, String accessCode, ResultListener listener) {
        Long expires = accessCodes.get(accessCode);
        if (expires == null || expires < System.currentTimeMillis()) {
            listener.onResult(answer(3, "invalid access code", null));
        } else {
            String token = "wo-" + UUID.randomUUID();
            synchronized (tokens) {
                tokens.put(token, accessPhones.get(accessCode));
            }
            listener.onResult(answer(0, "success", "{\"token\":\"" + token + "\"}"));
        }
    }

    /** The number a token was issued for, once (what the carrier's server answers). */
    public static String tokenPhone(String token) {
        synchronized (tokens) {
            return tokens.remove(token);
        }
    }

    private static String answer(int code, String message, String data) {
        try {
            JSONObject json = new JSONObject().put("code", code).put("message", message);
            return (data == null ? json : json.put("data", new JSONObject(data))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
