/*
 * Stand-in for the operate server's user-center side (not in this repo): the home page's index and
 * game circle, the page links, the message center and its news check, the
 * customer-service contacts, the coupons (query, delayed list, receive) and the plain web pages
 * those links lead to. Registered on LocalServer under the operate API's base; each answer is
 * built from the request and from what it stored per player (unread news, coupons
 * received, delayed coupons and when they become ready).
 */
package device;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UserCenterServer {
    /** Seconds before a new player's delayed coupon can be received; a setting of the stand-in. */
    public static int couponDelaySeconds = Integer.getInteger("usercenter.coupon.delay", 60);
    private static final Map<String, Player> players = new LinkedHashMap<>();

    private UserCenterServer() {
    }

    private static final class Player {
        int unread = 1;
        final List<JSONObject> coupons = new ArrayList<>();
        final List<JSONObject> delayed = new ArrayList<>();
        final Map<String, Long> readyAt = new LinkedHashMap<>();
    }

    /**
     * Registers the paths under the operate API's base (pointing that setting at this server when
     * no other part has); returns the base.
     */
    public static String start() {
        String base = System.getProperty("operate.api.base", "");
        if (!base.startsWith(LocalServer.start())) {
            base = LocalServer.base();
            System.setProperty("operate.api.base", base);
        }
        String prefix = base.substring(LocalServer.base().length());
        LocalServer.route(prefix + "/center/", UserCenterServer::center);
        LocalServer.route(prefix + "/coupon/", UserCenterServer::coupon);
        LocalServer.route("/page/", UserCenterServer::page);
        return base;
    }

    /** The player's account: the uid that the login session (state) stands for, on the sign-in side. */
    static String uidOf(String state) {
        try {
            JSONObject user = state == null ? null : OperateServer.userOf(state);
            return user == null ? null : user.getString("uid");
        } catch (JSONException e) {
            return null;
        }
    }

    private static synchronized Player player(String uid) {
        Player p = players.get(uid);
        if (p == null) {
            p = new Player();
            p.delayed.add(coupon(uid + "-d1", "d1", "Delayed coupon", 10, 60));
            p.readyAt.put("d1", System.currentTimeMillis() + couponDelaySeconds * 1000L);
            p.coupons.add(coupon(uid + "-c1", "c1", "Welcome coupon", 5, 30));
            players.put(uid, p);
        }
        return p;
    }

    private static JSONObject coupon(String id, String cid, String name, int payoff, int minMoney) {
        JSONObject c = new JSONObject();
        try {
            c.put("id", id).put("cid", cid).put("name", name).put("payoff", payoff).put("min_money", minMoney)
                    .put("end_time", System.currentTimeMillis() / 1000 + 30 * 24 * 3600).put("used", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return c;
    }

    private static String gameKey(Map<String, String> params) {
        try {
            return new JSONObject(params.getOrDefault("device", "{}")).optString("game_key", "game");
        } catch (JSONException e) {
            return "game";
        }
    }

    private static void center(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            page(ex);
            return;
        }
        Map<String, String> params = LocalServer.params(ex);
        String path = ex.getRequestURI().getPath();
        String uid = uidOf(params.get("state"));
        JSONObject out = new JSONObject();
        try {
            if (uid == null) {
                out.put("code", 607).put("message", "not logged in");
            } else if (path.endsWith("/index")) {
                out.put("code", 200).put("result", index(gameKey(params)));
            } else if (path.endsWith("/circle")) {
                out.put("code", 200).put("result", circle(gameKey(params)));
            } else if (path.endsWith("/notice")) {
                out.put("code", 200).put("result", new JSONObject().put("unread", player(uid).unread)
                        .put("url", LocalServer.base() + "/page/message_center"));
            } else if (path.endsWith("/contact")) {
                out.put("code", 200).put("result", new JSONObject().put("title", "Customer service")
                        .put("tips", "9:00-18:00").put("customer_tel", "4000000000").put("label_customer_tel", "Tel:")
                        .put("label_customer_qq", new JSONObject().put("normal_txt", "QQ:").put("vip_txt", "VIP QQ:"))
                        .put("customer_qq", new JSONObject().put("normal_qq", "10000").put("vip_qq", "10001"))
                        .put("btn_copy", new JSONObject().put("name", "Copy")).put("btn_call", new JSONObject().put("name", "Call")));
            } else {
                if (path.endsWith("/message")) {
                    player(uid).unread = 0;
                }
                // the page links: /center/link, /center/message, /center/message_link, /center/account
                String type = params.getOrDefault("type", "");
                String url = type.startsWith("http") ? type : LocalServer.base() + "/page/" + type;
                out.put("code", 200).put("result", new JSONObject().put("url", url + "?uid=" + uid).put("url_backup", ""));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        answer(ex, out);
    }

    private static JSONObject index(String game) throws JSONException {
        String pages = LocalServer.base() + "/page/";
        JSONObject data = circle(game);
        data.put("circle", new JSONObject().put("name", game + " circle").put("desc", "Players of " + game)
                .put("action", "com.m4399.gamecenter.action.ROUTER").put("url", pages + "circle"));
        data.put("strategy", new JSONObject().put("action", "com.m4399.gamecenter.action.ROUTER").put("url", pages + "strategy"));
        data.put("gift_url", pages + "gift").put("gift_title", game + " gifts").put("site_url", pages + "site");
        data.put("more_videos_url", pages + "videos").put("more_games_url", pages + "games");
        JSONArray videos = new JSONArray();
        JSONArray games = new JSONArray();
        for (int i = 1; i <= 5; i++) {
            videos.put(new JSONObject().put("title", game + " video " + i).put("url", pages + "video" + i));
            games.put(new JSONObject().put("title", "Game " + i).put("url", pages + "game" + i));
        }
        return data.put("vedio_list", videos).put("recommend_list", games).put("recommend_reason", "Played by friends");
    }

    private static JSONObject circle(String game) throws JSONException {
        JSONArray forums = new JSONArray();
        JSONArray questions = new JSONArray();
        for (int i = 1; i <= 2; i++) {
            forums.put(new JSONObject().put("id", i).put("title", game + " news " + i).put("desc", "post " + i).put("is_new", i == 1 ? 1 : 0));
            questions.put(new JSONObject().put("id", 10 + i).put("title", game + " question " + i).put("desc", "question " + i).put("is_new", 0));
        }
        return new JSONObject().put("forums_list", forums).put("qa_list", questions);
    }

    private static synchronized void coupon(HttpExchange ex) throws IOException {
        Map<String, String> params = LocalServer.params(ex);
        String path = ex.getRequestURI().getPath();
        String uid = params.containsKey("uid") ? params.get("uid") : uidOf(params.get("state"));
        JSONObject out = new JSONObject();
        try {
            if (uid == null) {
                out.put("code", 607).put("message", "not logged in");
            } else if (path.endsWith("/query")) {
                Player p = player(uid);
                JSONArray delayed = new JSONArray();
                for (JSONObject c : p.delayed) {
                    delayed.put(withDelay(p, c));
                }
                // a recharge asks with its amount: only the coupons that amount can use
                String money = params.getOrDefault("money", "");
                JSONArray list = new JSONArray();
                for (JSONObject c : p.coupons) {
                    if (money.isEmpty() || c.optInt("min_money") <= Integer.parseInt(money)) {
                        list.put(c);
                    }
                }
                out.put("code", 200).put("message", "").put("result", new JSONObject()
                        .put("coupon_url", LocalServer.base() + "/page/coupon_rules")
                        .put("coupon_list", list).put("coupon_delay", delayed));
            } else if (path.endsWith("/list")) {
                Player p = player(uid);
                JSONArray delayed = new JSONArray();
                for (JSONObject c : p.delayed) {
                    delayed.put(withDelay(p, c));
                }
                out.put("code", 200).put("message", "").put("result", delayed);
            } else if (path.endsWith("/delay")) {
                out = receive(player(uid), params.getOrDefault("cid", ""));
            } else {
                out.put("code", 404).put("message", "unknown");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        answer(ex, out);
    }

    private static JSONObject withDelay(Player p, JSONObject c) throws JSONException {
        long left = (p.readyAt.get(c.getString("cid")) - System.currentTimeMillis() + 999) / 1000;
        return new JSONObject(c.toString()).put("delay", Math.max(0, left));
    }

    /** A delayed coupon becomes the player's once its delay has run out, and only once. */
    private static JSONObject receive(Player p, String cid) throws JSONException {
        for (JSONObject c : p.delayed) {
            if (c.getString("cid").equals(cid)) {
                if (System.currentTimeMillis() < p.readyAt.get(cid)) {
                    return new JSONObject().put("code", 10708).put("message", "not yet");
                }
                p.delayed.remove(c);
                p.coupons.add(c);
                return new JSONObject().put("code", 200).put("message", "");
            }
        }
        return new JSONObject().put("code", 10709).put("message", "already received");
    }

    private static void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String html = "<html><head><title>" + name + "</title></head><body>" + name + "</body></html>";
        LocalServer.send(ex, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange ex, JSONObject out) throws IOException {
        LocalServer.json(ex, out.toString());
    }
}
