/*
 * Stand-in for the operate server's one-key login paths, on LocalServer:
 * - the config (oneKey-config): a config built for the client, DES-encrypted with a key of this
 *   server's own (the client's key is blanked in its code, so its decryption gives "{}");
 * - the login (oneKey-login): exchanges a carrier token for its number at the carrier stand-ins,
 *   then logs in the number's account, registers one when it has none, or lists its accounts
 *   (code 100001) until the request names one of them. The refresh token is the account's name,
 *   which OperateServer's single sign-on signs in.
 * start() points the client's setting onekey.api.base at it.
 */
package device;

import cn.com.chinatelecom.account.sdk.CtAuth;
import com.sun.net.httpserver.HttpExchange;
import com.unicom.xiaowo.login.UniAuthHelper;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OneKeyServer {
    public static final String CONFIG = "/user/sdk/android/v1.0/oneKey-config.html";
    public static final String LOGIN = "/user/sdk/android/v1.0/oneKey-login.html";
    /** What the server was sent, for the tests: path and parameters, oldest first. */
    public static final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final byte[] KEY = new byte[8];
    private static final Map<String, List<JSONObject>> accounts = new HashMap<>();
    private static final Map<String, String> negotiating = new HashMap<>();
    private static int nextUid = 10001;

    private OneKeyServer() {
    }

    public static synchronized String start() {
        String base = LocalServer.start();
        new SecureRandom().nextBytes(KEY);
        LocalServer.route(CONFIG, exchange -> answer(exchange, false));
        LocalServer.route(LOGIN, exchange -> answer(exchange, true));
        System.setProperty("onekey.api.base", base);
        return base;
    }

    /** Binds one more account to a phone number; returns its uid. */
    public static synchronized String addAccount(String phone, String username, String nick) {
        String uid = String.valueOf(nextUid++);
        try {
            accounts.computeIfAbsent(phone, k -> new ArrayList<>()).add(new JSONObject().put("uid", uid)
                    .put("username", username).put("nick", nick).put("loginTime", "").put("sface", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return uid;
    }

    private static void answer(HttpExchange exchange, boolean login) throws IOException {
        Map<String, String> params = LocalServer.params(exchange);
        log.add(exchange.getRequestURI().getPath() + " " + params);
        try {
            if (login) {
                login(exchange, params);
            } else {
                config(exchange, params);
            }
        } catch (JSONException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void config(HttpExchange exchange, Map<String, String> params)
            throws IOException, JSONException, GeneralSecurityException {
        String clientId = params.get("clientId");
        JSONObject config = new JSONObject()
                .put("app", new JSONObject().put("tianyi", new JSONObject()
                        .put("appId", "ct-" + clientId).put("secret", UUID.randomUUID().toString())))
                .put("api", new JSONObject().put("tianyi", LocalServer.base() + LOGIN));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"), new IvParameterSpec(new byte[8]));
        String sealed = Base64.getEncoder().encodeToString(cipher.doFinal(config.toString().getBytes("utf-8")));
        LocalServer.json(exchange, new JSONObject().put("code", 100).put("message", "ok")
                .put("result", new JSONObject().put("config", sealed)).toString());
    }

    private static synchronized void login(HttpExchange exchange, Map<String, String> params)
            throws IOException, JSONException {
        String token = params.get("token");
        String username = params.get("username");
        String phone = token == null ? null : negotiating.remove(token);
        if (phone == null && token != null) {
            phone = UniAuthHelper.tokenPhone(token);
            phone = phone != null ? phone : CtAuth.tokenPhone(token);
        }
        if (phone == null) {
            LocalServer.json(exchange, "{\"code\":101,\"message\":\"invalid token\"}");
            return;
        }
        List<JSONObject> bound = accounts.get(phone);
        boolean register = bound == null;
        if (register) {
            addAccount(phone, "m" + phone, phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
            bound = accounts.get(phone);
        }
        JSONObject account = bound.size() == 1 && username == null ? bound.get(0) : null;
        for (JSONObject candidate : bound) {
            if (candidate.getString("username").equals(username)) {
                account = candidate;
            }
        }
        if (account == null && username == null) {
            negotiating.put(token, phone);
            LocalServer.json(exchange, new JSONObject().put("code", 100001).put("message", "choose an account")
                    .put("result", new JSONObject().put("phone", phone.substring(0, 3) + "****" + phone.substring(7))
                            .put("data", new JSONArray(bound))).toString());
        } else if (account == null) {
            LocalServer.json(exchange, "{\"code\":102,\"message\":\"account not bound to this number\"}");
        } else {
            LocalServer.json(exchange, new JSONObject().put("code", 100).put("message", "success")
                    .put("result", new JSONObject().put("uid", account.getString("uid"))
                            .put("accessToken", UUID.randomUUID().toString())
                            .put("refreshToken", account.getString("username"))
                            .put("register", register ? 1 : 0)).toString());
        }
    }
}
