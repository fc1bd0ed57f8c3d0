package cn.m4399.operate.nameauth;

import org.json.JSONObject;

/**
 * A tip window of the real-name flow (the under-age tip, the tip after a cancel), as the name-auth
 * text request answers it for the window's key.
 */
public class UnPerfectInfo {
    private JSONObject json = new JSONObject();

    /**
     * Null becomes an empty object; the getters then return empty strings and empty texts.
     */
    public UnPerfectInfo parse(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
        return this;
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getContent() {
        return json.optString("content");
    }

    /**
     * A missing button gives a Text with empty strings, never null.
     */
    public NameAuthResult.Text getButton() {
        return new NameAuthResult.Text(json.optJSONObject("button"));
    }

    public NameAuthResult.Text getCancelButton() {
        return new NameAuthResult.Text(json.optJSONObject("cancel_button"));
    }

    public NameAuthResult.Text getSubmitButton() {
        return new NameAuthResult.Text(json.optJSONObject("submit_button"));
    }
}
