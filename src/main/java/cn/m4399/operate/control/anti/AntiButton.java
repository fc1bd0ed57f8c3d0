package cn.m4399.operate.control.anti;

import org.json.JSONObject;

/**
 * A button of an anti-addiction popup: its text, its action and, for NEW_POPUPS, the key of the
 * popup it opens.
 */
public class AntiButton {
    private final String text;
    private final AntiAction action;
    private final String popupKey;

    /**
     * A null object gives a button with empty text and key, and action CLOSE_POPUP.
     */
    AntiButton(JSONObject json) {
        json = json == null ? new JSONObject() : json;
        text = json.optString("text");
        action = AntiAction.parse(json.optString("action"));
        popupKey = json.optString("popup_key");
    }

    /**
     * A null array gives an empty array, never null. A non-object entry becomes an empty button.
     */
    static AntiButton[] parseAll(org.json.JSONArray array) {
        AntiButton[] buttons = new AntiButton[array == null ? 0 : array.length()];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new AntiButton(array.optJSONObject(i));
        }
        return buttons;
    }

    public String getText() {
        return text;
    }

    public String getLabel() {
        return getText();
    }

    public AntiAction getAction() {
        return action;
    }

    public String getPopupKey() {
        return popupKey;
    }
}
