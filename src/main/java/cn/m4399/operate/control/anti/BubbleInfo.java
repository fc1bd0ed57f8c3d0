package cn.m4399.operate.control.anti;

import org.json.JSONObject;

/**
 * The floating banner: its text (with "%d" for the seconds left), the seconds it counts down
 * (-1 for none), its content and its link.
 */
public class BubbleInfo {
    private final String text;
    private final long remainSeconds;
    private final String content;
    private final RouterInfo router;

    BubbleInfo(JSONObject json) {
        text = json.optString("text");
        // A missing "remain_seconds" gives -1, which means no countdown.
        remainSeconds = json.optLong("remain_seconds", -1);
        content = json.optString("content");
        // router is never null, even without a "link" object.
        router = new RouterInfo(json.optJSONObject("link"));
    }

    /**
     * Null in gives null out.
     */
    static BubbleInfo parse(JSONObject json) {
        return json == null ? null : new BubbleInfo(json);
    }

    public String getText() {
        return text;
    }

    public long getRemainSeconds() {
        return remainSeconds;
    }

    public String getContent() {
        return content;
    }

    public RouterInfo getRouter() {
        return router;
    }

    /**
     * getLink returns the same value as getRouter.
     */
    public RouterInfo getLink() {
        return getRouter();
    }

    @Override
    public String toString() {
        return "BubbleInfo{" + text + ", " + remainSeconds + "}";
    }
}
