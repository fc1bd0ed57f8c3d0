/*
 * Stand-in for the pay server (a billing service): the pay config, the recharge request, order
 * creation and query, the youbi balance and the coupon lock, on the local server. It keeps the
 * orders it creates; it never answers an order paid by itself: only a test's own call
 * (markPaid) does. Coupon queries are the user
 * center's (UserCenterServer).
 */
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayServer {
    /** The pay config the server hands out: its channels, keyed by id in list order. */
    public static JSONObject config;
    /** Orders by id: uid, mark, money, channel, paid. */
    public static final Map<String, JSONObject> ORDERS = new LinkedHashMap<>();
    /** Youbi balance by uid; a uid not in it has the setting pay.balance (0 unless set). */
    public static final Map<String, Integer> BALANCES = new HashMap<>();
    /** Coupon id to the pay mark it is locked for; used coupons map to "used". */
    public static final Map<String, String> COUPON_LOCKS = new HashMap<>();
    /** Recharge tokens handed out, to the recharge they stand for. */
    private static final Map<String, JSONObject> TOKENS = new HashMap<>();
    /** While true, the pay config and order creation answer 503, as a server that is down. */
    public static volatile boolean down;
    private static int next;

    private PayServer() {
    }

    /** Routes the pay paths: config, recharge and coupon lock under the operate API's base. */
    public static void register(String base) {
        System.setProperty("pay.notify.base", base);
        String api = URI.create(System.getProperty("operate.api.base", base)).getPath();
        reset();
        LocalServer.route(api + "/pay/", PayServer::pay);
        route(api + "/coupon/lock", PayServer::lock);
        route(api + "/coupon/unlock", PayServer::unlock);
        route("/sdk_pay_order.php", p -> down ? null : createOrder(p));
        route("/sdk_pay_notify.php", PayServer::query);
        route("/sdk_pay_balance.php", PayServer::balance);
    }

    /** The server's state as it starts: no orders, no locks, the channels below. */
    public static synchronized void reset() {
        ORDERS.clear();
        BALANCES.clear();
        COUPON_LOCKS.clear();
        TOKENS.clear();
        down = false;
        try {
            JSONObject channels = new JSONObject()
                    .put("0", channel("游币支付", 1, 0, "", 0))
                    .put("149", channel("网银支付", 1, 0, "推荐", 0))
                    .put("39", channel("QQ钱包", 1, 2, "", 0))
                    .put("54", channel("微信支付", 2, 0, "", 1))
                    .put("160", channel("充值卡", 3, 3, "", 0).put("comm_free", 1).put("min", 10));
            config = new JSONObject().put("version", "1").put("currency_name", "元").put("currency_rate", 1)
                    .put("pay_channels", channels).put("default_channel", 0).put("protocol_checked", 1)
                    .put("pay_status", new JSONObject().put("code", 0).put("hidden", 0)).put("card_comm_type", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject channel(String name, int type, int status, String label, int maintained) throws JSONException {
        return new JSONObject().put("name", name).put("ico_url", "").put("type", type).put("status", status)
                .put("label", label).put("maintained", maintained);
    }

    /**
     * A test's own call: the pay for orderId has arrived. It takes a CharSequence, so the start
     * command, which calls methods of one String, cannot reach it.
     */
    public static synchronized void markPaid(CharSequence orderId) {
        try {
            ORDERS.get(orderId.toString()).put("paid", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The id of the order created last, or null. */
    public static synchronized String lastOrder() {
        String last = null;
        for (String id : ORDERS.keySet()) {
            last = id;
        }
        return last;
    }

    private static synchronized void pay(HttpExchange ex) throws IOException {
        Map<String, String> p = LocalServer.params(ex);
        String path = ex.getRequestURI().getPath();
        try {
            if (path.endsWith("/config")) {
                answer(ex, down ? null : new JSONObject().put("code", 200)
                        .put("result", new JSONObject().put("pay_config", new JSONObject(config.toString()))));
            } else if (path.endsWith("/recharge")) {
                answer(ex, recharge(p));
            } else {
                LocalServer.send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A logged-in user's recharge gets a token for its orders; no token is code 606. */
    private static JSONObject recharge(Map<String, String> p) throws JSONException {
        if (empty(p.get("token"))) {
            return new JSONObject().put("code", 606).put("message", "not logged in");
        }
        String token = "rt" + (++next);
        TOKENS.put(token, new JSONObject().put("mark", p.get("mark")).put("money", p.get("pay_money")));
        return new JSONObject().put("code", 200).put("result", new JSONObject().put("token", token));
    }

    /**
     * An order for a recharge token: refused for an unknown token, for a mark that already has an
     * order, and for youbi beyond the balance. A new order is unpaid.
     */
    private static synchronized JSONObject createOrder(Map<String, String> p) throws JSONException {
        JSONObject recharge = TOKENS.get(p.get("token"));
        if (recharge == null) {
            return new JSONObject().put("stat", "error").put("msg", "订单信息无效");
        }
        for (JSONObject order : ORDERS.values()) {
            if (order.getString("mark").equals(recharge.getString("mark"))) {
                return new JSONObject().put("stat", "mark_repeat").put("msg", "订单号重复");
            }
        }
        int money = Integer.parseInt(p.getOrDefault("money", recharge.getString("money")));
        if ("0".equals(p.get("pay_channel")) && BALANCES.getOrDefault(p.get("uid"), Integer.getInteger("pay.balance", 0)) < money) {
            return new JSONObject().put("stat", "error").put("msg", "游币余额不足");
        }
        String id = "P" + (1000 + ++next);
        ORDERS.put(id, new JSONObject().put("uid", p.get("uid")).put("mark", recharge.getString("mark"))
                .put("money", money).put("channel", p.get("pay_channel")).put("coupon_id", p.getOrDefault("coupon_id", ""))
                .put("paid", false));
        return new JSONObject().put("stat", "success").put("order", id)
                .put("url", "39".equals(p.get("pay_channel")) ? "mqqapi://forward/url?src_type=web&porder=" + id
                        : LocalServer.base() + "/sdk_pay_page.php?porder=" + id);
    }

    private static synchronized JSONObject query(Map<String, String> p) throws JSONException {
        JSONObject order = ORDERS.get(p.get("porder"));
        if (!"display".equals(p.get("ac")) || order == null) {
            return new JSONObject().put("stat", "error").put("msg", "订单不存在");
        }
        return new JSONObject().put("stat", "success").put("porder", p.get("porder"))
                .put("order_stat", order.getBoolean("paid") ? "1" : "0");
    }

    private static synchronized JSONObject balance(Map<String, String> p) throws JSONException {
        return new JSONObject().put("stat", "success")
                .put("balance", BALANCES.getOrDefault(p.get("uid"), Integer.getInteger("pay.balance", 0)) + ".00");
    }

    /** Locks a coupon for one pay; a coupon locked for another pay, or used, is refused. */
    private static synchronized JSONObject lock(Map<String, String> p) throws JSONException {
        String holder = COUPON_LOCKS.get(p.get("coupon_id"));
        if (empty(p.get("coupon_id")) || holder != null && !holder.equals(p.get("pay_mark"))) {
            return new JSONObject().put("code", 90).put("message", "代金券不可用");
        }
        COUPON_LOCKS.put(p.get("coupon_id"), p.get("pay_mark"));
        return new JSONObject().put("code", 200).put("message", "");
    }

    /** Frees a pay's coupon; a paid pay (9000) uses it up. */
    private static synchronized JSONObject unlock(Map<String, String> p) throws JSONException {
        if (p.get("pay_mark") != null && p.get("pay_mark").equals(COUPON_LOCKS.get(p.get("coupon_id")))) {
            if ("9000".equals(p.get("pay_state"))) {
                COUPON_LOCKS.put(p.get("coupon_id"), "used");
            } else {
                COUPON_LOCKS.remove(p.get("coupon_id"));
            }
        }
        return new JSONObject().put("code", 200).put("message", "");
    }

    private interface Answer {
        JSONObject make(Map<String, String> params) throws JSONException;
    }

    private static void route(String path, Answer answer) {
        LocalServer.route(path, ex -> {
            try {
                answer(ex, answer.make(LocalServer.params(ex)));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void answer(HttpExchange ex, JSONObject json) throws IOException {
        if (json == null) {
            LocalServer.send(ex, HttpURLConnection.HTTP_UNAVAILABLE, "text/plain", "down".getBytes());
        } else {
            LocalServer.json(ex, json.toString());
        }
    }
}
