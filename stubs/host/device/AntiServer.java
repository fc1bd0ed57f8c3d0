/*
 * Stand-in for the operate platform's anti-addiction and real-name servers: the heartbeat, and the
 * name-auth texts and tip windows. It keeps each uid's play time and answers from what it is sent.
 * An adult (is_adult 1) ends the module (ANTI_DISABLE); anyone else is limited: a bubble with the
 * time left at the start of a session, the countdown near the limit and, past it, the no-game
 * dialog. Settings (system properties): anti.limit.seconds (5400), anti.countdown.seconds (600),
 * anti.interval.seconds (300). OperateServer's ID-card bind gives an adult's ID the age state 3 and
 * a minor's 1 (birth() below), which the client sends back as is_adult 1 and 2.
 */
package device;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AntiServer {
    public static final String HEARTBEAT = "/online/heartbeat";
    public static final String NAME_AUTH_TEXT = "/nameauth/window";

    /** Every heartbeat's parameters, oldest first. */
    public static final List<Map<String, String>> heartbeats = new ArrayList<>();
    private static final Map<String, Session> sessions = new HashMap<>();

    private AntiServer() {
    }

    private static final class Session {
        String token = "";
        long played;
        long lastDuration;
    }

    /**
     * Routes the paths under the operate API's base (the setting operate.api.base, which the
     * operate server sets; this server's own base if nothing did); returns that base.
     */
    public static String start() {
        if (System.getProperty("operate.api.base") == null) {
            System.setProperty("operate.api.base", LocalServer.start());
        }
        String base = System.getProperty("operate.api.base");
        String prefix = java.net.URI.create(base).getPath();
        LocalServer.route(prefix + HEARTBEAT, AntiServer::heartbeat);
        LocalServer.route(prefix + NAME_AUTH_TEXT, AntiServer::nameAuthText);
        return base;
    }

    /** Forgets the play times, sessions and recorded heartbeats. */
    public static synchronized void reset() {
        heartbeats.clear();
        sessions.clear();
    }

    private static void heartbeat(HttpExchange exchange) throws IOException {
        Map<String, String> p = LocalServer.params(exchange);
        try {
            LocalServer.json(exchange, answer(p).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static synchronized JSONObject answer(Map<String, String> p) throws JSONException {
        heartbeats.add(p);
        String uid = p.getOrDefault("uid", "");
        int level = toInt(p.get("is_adult"));
        long duration = toInt(p.get("duration"));
        if (uid.isEmpty() || uid.equals("-1") || toInt(p.get("gid")) <= 0 || level < 1 || level > 3 || duration < 0) {
            return code(400, "arguments error");
        }
        if (level == 1) {
            return code(204, "anti-addiction off for adults");
        }
        Session s = sessions.computeIfAbsent(uid, k -> new Session());
        String token = p.getOrDefault("token", "");
        boolean fresh = token.isEmpty();
        if (fresh) {
            s.token = UUID.randomUUID().toString();
            s.lastDuration = 0;
        } else if (!token.equals(s.token)) {
            return code(401, "token error");
        }
        // duration counts from the start of the client's watch; it restarts after a confirmed popup
        s.played += duration >= s.lastDuration ? duration - s.lastDuration : duration;
        s.lastDuration = duration;

        long remaining = Long.getLong("anti.limit.seconds", 5400) - s.played;
        JSONObject result = new JSONObject()
                .put("token", s.token)
                .put("interval", Integer.getInteger("anti.interval.seconds", 300));
        JSONObject answer = code(200, "");
        if (remaining <= 0) {
            answer = code(203, "no game");
            result.put("dialog", noGameDialog(level));
        } else if (remaining <= Long.getLong("anti.countdown.seconds", 600)) {
            answer = code(202, "count down");
            result.put("count_down", remaining)
                    .put("count_down_dialog", noGameDialog(level))
                    .put("bubble", bubble(remaining))
                    .put("timer", new JSONObject()
                            .put("tips", new JSONArray().put(300).put(60))
                            .put("bubbles", new JSONObject().put("300", bubble(300)).put("60", bubble(60))));
        } else if (fresh) {
            answer = code(201, "tip");
            result.put("bubble", bubble(remaining));
            if (level == 3) {
                result.put("auth_info", authInfo()).put("params", new JSONObject().put("close_tip", closeTip()));
            }
        }
        return answer.put("result", result);
    }

    private static JSONObject noGameDialog(int level) throws JSONException {
        JSONArray buttons = new JSONArray()
                .put(button(level == 3 ? "切换账号" : "退出游戏", level == 3 ? "SWITCH_ACCOUNT" : "EXIT_GAME"))
                .put(button(level == 3 ? "完善实名信息" : "切换账号", level == 3 ? "IMPROVE_INFO" : "SWITCH_ACCOUNT"));
        return new JSONObject().put("forced", true)
                .put("title", "今日游戏时间已用完")
                .put("sub_title", "根据防沉迷规定，未成年人的游戏时间已达上限，请注意休息。")
                .put("buttons", buttons);
    }

    private static JSONObject bubble(long remaining) throws JSONException {
        return new JSONObject()
                .put("text", "剩余 %d 秒")
                .put("remain_seconds", remaining)
                .put("content", "你是未成年用户，今日还可游戏 " + (remaining / 60) + " 分钟")
                .put("link", new JSONObject().put("text", "防沉迷说明").put("url", LocalServer.base() + "/anti/notice"));
    }

    private static JSONObject authInfo() throws JSONException {
        return new JSONObject()
                .put("title", "实名认证")
                .put("tip_text", "根据规定，游戏用户需实名认证。查看隐私政策")
                .put("link_text", "查看隐私政策")
                .put("policy_text", "隐私政策")
                .put("name_label", "姓名")
                .put("id_label", "身份证号")
                .put("name_hint", "请输入真实姓名")
                .put("id_hint", "请输入身份证号")
                .put("close_button", button("关闭", "NEW_POPUPS").put("popup_key", "close_tip"))
                .put("link_button", button("", "CLOSE_POPUP"))
                .put("commit_button", button("提交", "CLOSE_POPUP"))
                .put("account", new JSONObject().put("shown", false))
                .put("destroy_tip", new JSONObject()
                        .put("title", "注销账号")
                        .put("content", "不想实名？可申请注销账号")
                        .put("link_text", "注销账号")
                        .put("url", LocalServer.base() + "/anti/destroy"));
    }

    private static JSONObject closeTip() throws JSONException {
        return new JSONObject().put("type", "tip")
                .put("title", "未实名")
                .put("content", "未实名的账号游戏时间受限。")
                .put("buttons", new JSONArray().put(button("去认证", "CLOSE_POPUP")).put(button("退出游戏", "EXIT_GAME")));
    }

    private static JSONObject button(String text, String action) throws JSONException {
        return new JSONObject().put("text", text).put("action", action);
    }

    private static JSONObject code(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static void nameAuthText(HttpExchange exchange) throws IOException {
        Map<String, String> p = LocalServer.params(exchange);
        String key = p.getOrDefault("key", "");
        try {
            JSONObject result;
            if (key.equals("sdk_smrz_window")) {
                result = new JSONObject()
                        .put("tip_title", "实名认证")
                        .put("tip_text", "根据国家防沉迷规定，请填写真实身份信息。")
                        .put("real_name_label", "姓名")
                        .put("id_card_label", "身份证")
                        .put("real_name_hint", new JSONObject().put("text", "请输入真实姓名"))
                        .put("id_card_hint", new JSONObject().put("text", "请输入身份证号"))
                        .put("submit_button", new JSONObject().put("text", "提交"))
                        .put("cancel_button", new JSONObject().put("text", "取消"));
            } else if (key.equals("sdk_smrz_window_ok")) {
                result = tip("未成年提示", "你填写的身份信息属于未成年人，游戏时间将受到限制。", "继续绑定", "重新填写");
            } else if (key.equals("sdk_smrz_window_cancle")) {
                result = tip("实名认证", "未完成实名认证将无法继续游戏。", "返回填写", "");
            } else {
                LocalServer.json(exchange, code(404, "no window " + key).toString());
                return;
            }
            LocalServer.json(exchange, code(200, "").put("result", result).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject tip(String title, String content, String cancel, String submit) throws JSONException {
        return new JSONObject().put("title", title).put("content", content)
                .put("button", new JSONObject().put("text", cancel))
                .put("cancel_button", new JSONObject().put("text", cancel))
                .put("submit_button", new JSONObject().put("text", submit));
    }

    /** The birth date of a valid 18-character ID, or null. */
    public static java.time.LocalDate birth(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            java.time.LocalDate date = java.time.LocalDate.parse(id.substring(6, 14),
                    java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            return date.isAfter(java.time.LocalDate.now()) ? null : date;
        } catch (java.time.format.DateTimeParseException e) {
            return null;
        }
    }
}
