/*
 * Stand-in for the Telecom one-key login SDK (a carrier sign-in service, not served). Plain: it
 * answers from the SIM that the device's telephony service reports. A Telecom, Mobile or Unicom
 * SIM with a number gets an access code (valid ten minutes); its auth page (AuthActivity) then
 * gives a token once the user consents; tokenPhone() gives the server side the number behind a
 * token.
 */
package cn.com.chinatelecom.account.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private static final Map<String, String> tokens = new HashMap<>();
    private Context context;
    private String appId;
    private String phone;
    private long expiredTime;
    AuthPageConfig pageConfig;
    AuthViewConfig viewConfig;
    private ResultListener authListener;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    /**
     * @param setting request settings; none are used here.
     */
    public void requestPreLogin(Object setting, ResultListener listener) {
        if (context == null || TextUtils.isEmpty(appId)) {
            listener.onResult(answer(-1, "not inited", null));
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = operatorType(tm.getSimOperator());
        String number = tm.getLine1Number();
        if (operator == null) {
            listener.onResult(answer(-2, "no SIM of a supported operator", null));
        } else if (TextUtils.isEmpty(number)) {
            listener.onResult(answer(-3, "no number", null));
        } else {
            phone = number;
            expiredTime = System.currentTimeMillis() + 600000L;
            listener.onResult(answer(0, "success", "{\"accessCode\":\"" + UUID.randomUUID()
                    + "\",\"expiredTime\":" + expiredTime + ",\"operatorType\":\"" + operator
                    + "\",\"number\":\"" + maskedPhone() + "\"}"));
        }
    }

    public void openAuthActivity(Context context, AuthPageConfig page, AuthViewConfig view, ResultListener listener) {
        pageConfig = page;
        viewConfig = view;
        authListener = listener;
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The number behind a token, once (what the carrier's server answers). */
    public static String tokenPhone(String token) {
        synchronized (tokens) {
            return tokens.remove(token);
        }
    }

    String maskedPhone() {
        return phone == null ? "" : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** The auth page ended: with consent (code 0) a token for the pre-logged-in number. */
    void onAuthEnd(int code, String message) {
        ResultListener listener = authListener;
        authListener = null;
        if (code == 0 && (phone == null || System.currentTimeMillis() > expiredTime)) {
            listener.onResult(answer(-4, "pre-login expired", null));
        } else if (code == 0) {
            String token = "ct-" + UUID.randomUUID();
            synchronized (tokens) {
                tokens.put(token, phone);
            }
            phone = null;
            listener.onResult(answer(0, "success", "{\"token\":\"" + token + "\"}"));
        } else {
            listener.onResult(answer(code, message, null));
        }
    }

    private static String operatorType(String simOperator) {
        switch (simOperator == null ? "" : simOperator) {
            case "46003": case "46005": case "46011":
                return "CT";
            case "46000": case "46002": case "46004": case "46007":
                return "CM";
            case "46001": case "46006": case "46009":
                return "CU";
            default:
                return null;
        }
    }

    private static String answer(int result, String message, String data) {
        try {
            JSONObject json = new JSONObject().put("result", result).put("msg", message);
            return (data == null ? json : json.put("data", new JSONObject(data))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
