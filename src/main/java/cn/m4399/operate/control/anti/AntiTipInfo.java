package cn.m4399.operate.control.anti;

import org.json.JSONObject;

/**
 * A short tip popup chained from another popup's button: title, content and two buttons.
 */
public class AntiTipInfo {
    private final String title;
    private final String content;
    private final AntiButton[] buttons;

    /**
     * json must not be null. A missing "buttons" array gives no buttons, not null.
     */
    AntiTipInfo(JSONObject json) {
        title = json.optString("title");
        content = json.optString("content");
        buttons = AntiButton.parseAll(json.optJSONArray("buttons"));
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public AntiButton[] getButtons() {
        return buttons;
    }
}
