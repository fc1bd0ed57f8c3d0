package cn.m4399.operate.control.anti;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The "result" of a heartbeat answer: the token and interval, and what to show: a dialog, a
 * real-name form with the popups its buttons chain to, a bubble, or a countdown.
 */
class HeartbeatResponse {
    /**
     * token is "" until an answer is parsed, and stays "" if an answer has none.
     */
    private String token = "";
    private int interval;
    private DialogInfo dialog;
    private AntiAuthInfo authInfo;
    private final Map<String, Object> params = new HashMap<>();
    private BubbleInfo bubble;
    private int countDown;
    private DialogInfo countDownDialog;
    private DialogTimer timer;

    /**
     * A null "result" leaves every field as it was. Otherwise each field is overwritten, except
     * params, which is only added to, so keys from earlier answers stay.
     */
    void parse(JSONObject data) {
        if (data == null) {
            return;
        }
        token = data.optString("token");
        // A missing interval or count_down reads as 0.
        interval = data.optInt("interval");
        dialog = DialogInfo.parse(data.optJSONObject("dialog"));
        authInfo = AntiAuthInfo.parse(data.optJSONObject("auth_info"));
        bubble = BubbleInfo.parse(data.optJSONObject("bubble"));
        countDown = data.optInt("count_down");
        countDownDialog = DialogInfo.parse(data.optJSONObject("count_down_dialog"));
        timer = DialogTimer.parse(data.optJSONObject("timer"));

        JSONObject popups = data.optJSONObject("params");
        // Each entry is a popup named by its key, which a button's popup_key refers to. Its "type"
        // picks the class: "auth", "bubble" or "tip". Other types and non-object entries are
        // skipped.
        for (Iterator<String> it = popups == null ? null : popups.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            JSONObject popup = popups.optJSONObject(key);
            String type = popup == null ? "" : popup.optString("type");
            if ("auth".equals(type)) {
                params.put(key, new AntiAuthInfo(popup));
            } else if ("bubble".equals(type)) {
                params.put(key, new BubbleInfo(popup));
            } else if ("tip".equals(type)) {
                params.put(key, new AntiTipInfo(popup));
            }
        }
    }

    String getToken() {
        return token;
    }

    int getInterval() {
        return interval;
    }

    DialogInfo getDialog() {
        return dialog;
    }

    AntiAuthInfo getAuthInfo() {
        return authInfo;
    }

    Map<String, Object> getParams() {
        return params;
    }

    BubbleInfo getBubble() {
        return bubble;
    }

    int getCountDown() {
        return countDown;
    }

    DialogInfo getCountDownDialog() {
        return countDownDialog;
    }

    DialogTimer getTimer() {
        return timer;
    }

    @Override
    public String toString() {
        return "HeartbeatResponse{interval=" + interval + ", dialog=" + dialog + ", auth=" + authInfo
                + ", bubble=" + bubble + ", countDown=" + countDown + "}";
    }
}
