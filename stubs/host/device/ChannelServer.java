/*
 * Stand-in for the pay channels' outside services and the pay server's checks before an order:
 * the picture captcha (sdk_pay_notify.php ac=captcha, an image of a new code, and ac=checkcap,
 * which passes the recharge whose parameters it is sent when the code matches); a risk gate in
 * front of order creation that a test's (or the start command's) own call turns on: requireCaptcha
 * answers request_unusual until the captcha has passed, requireRealName answers idcard_none with
 * its notice; and the Unicom SMS captcha (sdk_pay_sms.php ac=send to an 11-digit phone, ac=verify:
 * a wrong code is 5, an unknown token 6). It also adds the channels with pages of their own (Wo
 * SMS 80, cards 161 to 163 and 222) to the pay server stand-in's config. It creates no order and
 * pays nothing: orders go on to PayServer, which never answers paid by itself.
 */
package device;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelServer {
    /** Seven-segment digits: segments a to g, one bit each. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final Random RANDOM = new Random();
    private static final Map<String, String> CAPTCHAS = new HashMap<>();
    private static final Set<String> PASSED = new HashSet<>();
    /** SMS captcha token to phone and code. */
    private static final Map<String, String[]> SMS = new HashMap<>();
    private static String base;
    private static String gate;
    private static String lastCaptcha;
    private static int next;

    private ChannelServer() {
    }

    /** Routes the paths and points pay.sdk.base at them; the channels go into PayServer's config. */
    public static synchronized void install(String serverBase) {
        base = serverBase;
        gate = null;
        lastCaptcha = null;
        CAPTCHAS.clear();
        PASSED.clear();
        SMS.clear();
        System.setProperty("pay.sdk.base", base + "/paysdk");
        System.setProperty("pay.notify.base", base);
        LocalServer.route("/paysdk/sdk_pay_notify.php", ChannelServer::captcha);
        LocalServer.route("/gate/", ChannelServer::gate);
        LocalServer.route("/sdk_pay_sms.php", ChannelServer::sms);
        try {
            JSONObject channels = PayServer.config.getJSONObject("pay_channels");
            channels.put("80", channel("沃支付", 80, 0)).put("161", channel("移动充值卡", 161, 1))
                    .put("162", channel("联通充值卡", 162, 1)).put("163", channel("电信充值卡", 163, 1))
                    .put("222", channel("一卡通", 222, 1));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject channel(String name, int code, int commFree) throws JSONException {
        return new JSONObject().put("name", name).put("ico_url", "").put("type", 3).put("status", 0).put("label", "")
                .put("maintained", 0).put("comm_free", commFree).put("min", commFree == 1 ? 10 : 1).put("max", 500).put("code", "c" + code);
    }

    /** Order creation answers request_unusual until the picture captcha has passed. */
    public static synchronized void requireCaptcha() {
        gate = "captcha";
        System.setProperty("pay.notify.base", base + "/gate");
    }

    /** Order creation answers idcard_none: the payer has to give a real name first. */
    public static synchronized void requireRealName() {
        gate = "idcard";
        System.setProperty("pay.notify.base", base + "/gate");
    }

    /** The code of the picture captcha drawn last, as the user reads it. */
    public static synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /** The SMS code sent last to phone, as its owner reads it; null if none. */
    public static synchronized String smsTo(String phone) {
        String code = null;
        for (String[] sent : SMS.values()) {
            if (sent[0].equals(phone)) {
                code = sent[1];
            }
        }
        return code;
    }

    private static void captcha(HttpExchange ex) throws IOException {
        Map<String, String> p = LocalServer.params(ex);
        try {
            if ("captcha".equals(p.get("ac"))) {
                String code = String.format("%04d", RANDOM.nextInt(10000));
                byte[] image = draw(code);
                String sid;
                synchronized (ChannelServer.class) {
                    sid = "s" + (++next);
                    CAPTCHAS.put(sid, code);
                    lastCaptcha = code;
                }
                System.out.println("captcha drawn: " + code);
                ex.getResponseHeaders().add("Set-Cookie", "capsid=" + sid + "; Path=/");
                LocalServer.send(ex, HttpURLConnection.HTTP_OK, "image/png", image);
            } else if ("checkcap".equals(p.get("ac"))) {
                String code;
                synchronized (ChannelServer.class) {
                    code = CAPTCHAS.remove(cookie(ex, "capsid"));
                }
                boolean ok = code != null && code.equals(p.get("captcha"));
                if (ok) {
                    synchronized (ChannelServer.class) {
                        PASSED.add(key(p));
                    }
                }
                LocalServer.json(ex, new JSONObject().put("stat", ok ? "success" : "error")
                        .put("msg", ok ? "" : "验证码错误").toString());
            } else {
                LocalServer.send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The gate in front of the pay server: checks order creation, hands every request on. */
    private static void gate(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring("/gate".length());
        byte[] body = LocalServer.body(ex);
        if (path.endsWith("/sdk_pay_order.php")) {
            Map<String, String> p = new HashMap<>();
            for (String pair : new String(body, "UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(java.net.URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            JSONObject refusal = refusal(p);
            if (refusal != null) {
                LocalServer.json(ex, refusal.toString());
                return;
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        HttpURLConnection c = (HttpURLConnection) new URL(base + path + (query == null ? "" : "?" + query)).openConnection();
        c.setRequestMethod(ex.getRequestMethod());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null) {
            c.setRequestProperty("Content-Type", type);
        }
        if (body.length > 0) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null) {
                in.transferTo(answer);
            }
        }
        String answerType = c.getContentType();
        LocalServer.send(ex, status, answerType == null ? "text/plain" : answerType, answer.toByteArray());
    }

    private static synchronized JSONObject refusal(Map<String, String> p) {
        try {
            if ("captcha".equals(gate) && !PASSED.contains(key(p))) {
                return new JSONObject().put("stat", "request_unusual").put("msg", "请输入验证码");
            }
            if ("idcard".equals(gate)) {
                return new JSONObject().put("stat", "idcard_none").put("msg", "根据规定，充值前需完成实名认证")
                        .put("data", new JSONObject().put("content", "未实名的账号不能充值").put("type", 2)
                                .put("confirm_text", "去实名").put("cancel_text", "取消").put("show_detail", 0));
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A recharge is known by its token, else by its uid. */
    private static String key(Map<String, String> p) {
        return p.containsKey("token") ? p.get("token") : p.get("uid");
    }

    private static synchronized void sms(HttpExchange ex) throws IOException {
        Map<String, String> p = LocalServer.params(ex);
        try {
            JSONObject answer;
            if ("send".equals(p.get("ac"))) {
                String phone = p.get("phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    answer = new JSONObject().put("stat", "error").put("msg", "手机号码格式错误");
                } else {
                    String token = "t" + (++next);
                    String code = String.format("%06d", RANDOM.nextInt(1000000));
                    SMS.put(token, new String[]{phone, code});
                    System.out.println("sms to " + phone + ": " + code);
                    answer = new JSONObject().put("stat", "success").put("captcha_token", token).put("msg", "验证码已发送");
                }
            } else {
                String[] sent = SMS.get(p.get("captcha_token"));
                if (sent == null) {
                    answer = new JSONObject().put("stat", "error").put("code", 6).put("msg", "验证码已失效，请重新获取");
                } else if (sent[1].equals(p.get("captcha"))) {
                    SMS.remove(p.get("captcha_token"));
                    answer = new JSONObject().put("stat", "success").put("msg", "验证成功");
                } else {
                    answer = new JSONObject().put("stat", "error").put("code", 5).put("msg", "验证码错误");
                }
            }
            LocalServer.json(ex, answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv[0].equals(name) && kv.length > 1) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /** The code in seven-segment digits, dark on light. */
    private static byte[] draw(String code) throws IOException {
        BufferedImage image = new BufferedImage(20 + 30 * code.length(), 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x22, 0x33, 0x88));
        int[][] rects = {{4, 0, 14, 3}, {18, 3, 3, 16}, {18, 22, 3, 16}, {4, 38, 14, 3}, {1, 22, 3, 16}, {1, 3, 3, 16}, {4, 19, 14, 3}};
        for (int i = 0; i < code.length(); i++) {
            int bits = SEGMENTS[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) {
                    g.fillRect(10 + 30 * i + rects[s][0], 5 + rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
