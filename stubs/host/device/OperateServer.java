/*
 * Stand-in for the operate platform's API server and its sign-in page (not rebuilt): config,
 * account validation, single sign-on and web login results, logout, game-user sync, activation,
 * ID-card and phone binding with picture and SMS codes, click captcha, crash-log upload, device
 * report and events. Every answer is built from the request and what this server has stored.
 * The sign-in page stand-in signs in whoever it is told: a refresh token or login code NAME
 * (letters, digits, '_') signs in the account NAME, made on first use; anything else is refused.
 * An account whose name is all digits (a phone account) is first offered for syncing (codes
 * 10219 and 102). Its paths lie under /op; the setting operate.api.base points the SDK here.
 */
package device;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class OperateServer {
    public static final String PREFIX = "/op";

    /** What the server was sent, for the tests: path and parameters (or body), oldest first. */
    public static final List<String> log = new ArrayList<>();
    /** The codes of the picture captchas, SMS codes sent to each phone, captcha click targets. */
    public static final Map<String, String> picCodes = new HashMap<>();
    public static final Map<String, String> smsSent = new HashMap<>();
    public static final Map<String, int[]> captchaTargets = new HashMap<>();

    /** While true the server answers every request with 503 and a plain-text body. */
    public static volatile boolean down;
    /** Tests: a path's next answer, as JSON text, in place of the server's own. */
    public static final Map<String, String> scripted = new HashMap<>();

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Set<String> ended = new HashSet<>();
    private static final Set<String> usedActivationCodes = new HashSet<>();
    private static final Map<String, String> captchaTokens = new HashMap<>();
    private static final Random random = new Random();

    private OperateServer() {
    }

    private static final class Account {
        String name;
        String uid;
        boolean synced;
        boolean idChecked;
        int idState;
        boolean activated = true;
        String phone = "";
    }

    /** Routes the paths and points the SDK's base-URL setting at them; returns that base. */
    public static String start() {
        String base = LocalServer.start() + PREFIX;
        LocalServer.route(PREFIX + "/", OperateServer::handle);
        System.setProperty("operate.api.base", base);
        return base;
    }

    /** Forgets the accounts, sessions and everything recorded. */
    public static synchronized void reset() {
        down = false;
        scripted.clear();
        log.clear();
        picCodes.clear();
        smsSent.clear();
        captchaTargets.clear();
        accounts.clear();
        sessions.clear();
        ended.clear();
        usedActivationCodes.clear();
        captchaTokens.clear();
    }

    /** Signs NAME in as the sign-in page would; returns the new session's state. */
    public static synchronized String signIn(String name) {
        String state = "st-" + UUID.randomUUID();
        sessions.put(state, account(name).name);
        return state;
    }

    /** The account of a session as a login answer gives it; null for no session. */
    public static synchronized JSONObject userOf(String state) throws JSONException {
        return sessions.containsKey(state) ? user(accounts.get(sessions.get(state)), state) : null;
    }

    /** Ends a session, as a logout on another device would. */
    public static synchronized void signOut(String state) {
        if (sessions.remove(state) != null) {
            ended.add(state);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (down) {
            LocalServer.send(exchange, HttpURLConnection.HTTP_UNAVAILABLE, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> p;
        if (type != null && type.startsWith("multipart/")) {
            p = new HashMap<>();
            p.put("body", new String(LocalServer.body(exchange), StandardCharsets.ISO_8859_1));
        } else {
            p = LocalServer.params(exchange);
        }
        try {
            if (path.equals("/oauth2/authorize.do")) {
                exchange.getResponseHeaders().set("Location", PREFIX + "/login/page?" + exchange.getRequestURI().getRawQuery());
                LocalServer.send(exchange, HttpURLConnection.HTTP_MOVED_TEMP, "text/html", new byte[0]);
            } else if (path.startsWith("/login/page") || path.startsWith("/center/")) {
                LocalServer.send(exchange, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8",
                        ("<html><body><form action=\"" + PREFIX + "/login/result\">"
                                + "<input name=\"code\"><input type=\"submit\"></form></body></html>")
                                .getBytes(StandardCharsets.UTF_8));
            } else {
                LocalServer.json(exchange, answer(path, p).toString());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
        log.add(path + " " + p);
        if (scripted.containsKey(path)) {
            return new JSONObject(scripted.remove(path));
        }
        String state = p.getOrDefault("state", "");
        Account account = sessions.containsKey(state) ? accounts.get(sessions.get(state)) : null;
        switch (path) {
            case "/sdk/config":
                if (p.getOrDefault("game_key", "").isEmpty()) {
                    return code(400, "game_key missing");
                }
                JSONObject operate = new JSONObject().put("game_id", p.get("game_key"))
                        .put("game_name", "game " + p.get("game_key")).put("client_id", p.get("game_key"))
                        .put("forums_id", "").put("suid", false).put("temp_user", false)
                        .put("service_qq", "").put("download_url", PREFIX + "/center/download");
                return code(200, "").put("result", new JSONObject().put("operate_config", operate));
            case "/user/validate":
                if (account != null) {
                    return code(200, "").put("result", user(account, state));
                }
                String base = System.getProperty("operate.api.base");
                String query = "?phone=0";
                return code(ended.contains(state) ? 608 : 607, "login required").put("result", new JSONObject()
                        .put("login_url", base + "/oauth2/authorize.do" + query)
                        .put("login_url_backup", base + "/login/page" + query)
                        .put("login_url_phone", base + "/oauth2/authorize.do" + "?phone=1")
                        .put("login_url_backup_phone", base + "/login/page" + "?phone=1"));
            case "/user/sso_login":
                return signInAnswer(p.get("refresh_token"), 200, 10219);
            case "/login/result":
                return signInAnswer(p.get("code"), 100, 102);
            case "/user/sync":
                Account proposed = null;
                for (Account a : accounts.values()) {
                    if (a.uid.equals(p.get("uid"))) {
                        proposed = a;
                    }
                }
                if (proposed == null || !proposed.name.equals(sessions.get(state))) {
                    return code(400, "no such game user");
                }
                proposed.synced = true;
                return code(200, "").put("result", user(proposed, state));
            case "/user/logout":
                signOut(state);
                return code(200, "");
            case "/user/activate":
                String activation = p.getOrDefault("action_code", "");
                if (account == null) {
                    return code(607, "login required");
                }
                if (!activation.matches("[A-Za-z0-9]{8,}") || !usedActivationCodes.add(activation)) {
                    return code(400, "activation code invalid or used");
                }
                account.activated = true;
                return code(200, "");
            case "/user/bind_id_card":
                if (account == null) {
                    return code(607, "login required");
                }
                if (!validIdCard(p.getOrDefault("id_serial", "")) || AntiServer.birth(p.get("id_serial")) == null
                        || !p.getOrDefault("real_name", "").matches("[\\u4e00-\\u9fa5]{2,}")) {
                    return code(400, "name or ID number invalid");
                }
                account.idChecked = true;
                // the age state that the anti-addiction module reads: 3 for an adult's ID, 1 for a minor's
                account.idState = AntiServer.birth(p.get("id_serial")).plusYears(18).isAfter(java.time.LocalDate.now()) ? 1 : 3;
                return code(200, "").put("result", new JSONObject().put("id_info", new JSONObject()
                        .put("id_checked_real", true).put("idcard_editable", false).put("idcard_state", account.idState)));
            case "/user/close_alert":
                return account == null ? code(607, "login required") : code(200, "");
            case "/phone/pic_code":
            case "/verify/sms_captcha":
                String id = "c" + random.nextInt(1000000);
                String text = String.format("%04d", random.nextInt(10000));
                picCodes.put(id, text);
                return code(200, "").put("result", new JSONObject().put("captcha_id", id).put("image", png(text)));
            case "/phone/sms_code":
            case "/verify/send_sms":
                String phone = p.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}")) {
                    return code(10211, "phone number invalid");
                }
                if (!p.getOrDefault("captcha_code", "").equals(picCodes.remove(p.get("captcha_id")))) {
                    return code(400, "picture code wrong");
                }
                smsSent.put(phone, String.format("%06d", random.nextInt(1000000)));
                return code(200, "");
            case "/phone/bind":
                if (account == null) {
                    return code(607, "login required");
                }
                String bindPhone = p.getOrDefault("phone", "");
                if (!p.getOrDefault("sms_code", "").equals(smsSent.get(bindPhone))) {
                    return code(400, "SMS code wrong");
                }
                account.phone = bindPhone;
                return code(200, "");
            case "/phone/check_bind":
                if (account == null) {
                    return code(607, "login required");
                }
                return code(200, "").put("result", new JSONObject().put("phone_bound", account.phone.isEmpty() ? 2 : 1));
            case "/verify/captcha_image":
                String captchaId = "k" + random.nextInt(1000000);
                int[] targets = {20 + random.nextInt(200), 20 + random.nextInt(200), 260 + random.nextInt(200), 20 + random.nextInt(200)};
                captchaTargets.put(captchaId, targets);
                return code(100, "").put("result", new JSONObject().put("captchaId", captchaId)
                        .put("img", png("A   B")).put("text", "A B"));
            case "/verify/captcha":
                return clickAnswer(p);
            case "/verify/token":
                String token = p.getOrDefault("v_token", "");
                return !token.isEmpty() && token.equals(captchaTokens.remove(p.get("captcha_id")))
                        ? code(200, "") : code(400, "captcha token invalid");
            case "/log/exception":
            case "/device/report":
            case "/stats/event":
                return code(200, "");
            default:
                return code(404, "no such path " + path);
        }
    }

    private static JSONObject signInAnswer(String name, int okCode, int syncCode) throws JSONException {
        if (name == null || !name.matches("\\w+")) {
            return code(401, "sign-in refused");
        }
        Account account = account(name);
        String state = signIn(name);
        if (account.name.matches("\\d+") && !account.synced) {
            JSONObject config = new JSONObject().put("title", "同步游戏账号").put("content", "是否同步该账号的游戏进度？")
                    .put("account", account.name).put("nick", account.name)
                    .put("confirm_button", new JSONObject().put("text", "同步"));
            return code(syncCode, "").put("result", new JSONObject().put("user", user(account, state)).put("config", config));
        }
        return code(okCode, "").put("result", user(account, state));
    }

    private static JSONObject clickAnswer(Map<String, String> p) throws JSONException {
        int[] targets = captchaTargets.remove(p.getOrDefault("captchaId", ""));
        try {
            org.json.JSONArray clicks = new JSONObject(p.getOrDefault("v", "")).getJSONArray("c");
            boolean hit = targets != null && clicks.length() == targets.length / 2;
            for (int i = 0; hit && i < clicks.length(); i++) {
                JSONObject c = clicks.getJSONObject(i);
                hit = Math.abs(c.getInt("x") - targets[2 * i]) <= 20 && Math.abs(c.getInt("y") - targets[2 * i + 1]) <= 20;
            }
            if (!hit) {
                return code(400, "clicks missed");
            }
        } catch (JSONException e) {
            return code(400, "clicks unreadable");
        }
        String token = "vt-" + UUID.randomUUID();
        captchaTokens.put(p.get("captchaId"), token);
        return code(100, "").put("result", new JSONObject().put("token", token));
    }

    private static Account account(String name) {
        return accounts.computeIfAbsent(name, n -> {
            Account a = new Account();
            a.name = n;
            a.uid = String.valueOf(100000 + accounts.size());
            return a;
        });
    }

    private static JSONObject user(Account a, String state) throws JSONException {
        return new JSONObject().put("uid", a.uid).put("username", a.name).put("nick", "nick_" + a.name)
                .put("state", state).put("access_token", "at-" + state).put("suid", a.uid)
                .put("activated", a.activated).put("id_checked_real", a.idChecked)
                .put("idcard_state", a.idState).put("bindedphone", a.phone)
                .put("phone_bound", a.phone.isEmpty() ? 2 : 1).put("vip_state", 0).put("hello", "欢迎回来，" + a.name);
    }

    private static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static String png(String text) {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.BLACK);
        g.drawString(text, 10, 25);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static JSONObject code(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }
}
