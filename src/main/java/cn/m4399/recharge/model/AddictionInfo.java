package cn.m4399.recharge.model;

import org.json.JSONObject;

/**
 * The anti-addiction notice the pay server sends with an idcard_* answer.
 */
public class AddictionInfo {
    /**
     * Starts empty, so before parse every getter returns its opt default, an empty string or 0.
     */
    private JSONObject data = new JSONObject();

    public void parse(JSONObject json) {
        // A null json keeps the earlier notice.
        if (json != null) {
            data = json;
        }
    }

    public String getContent() {
        return data.optString("content");
    }

    public boolean isShowDetail() {
        // Only 1 shows the detail. A missing or other value hides it.
        return data.optInt("show_detail") == 1;
    }

    public String getDetailUrl() {
        return data.optString("detail_url");
    }

    /** 2 offers the real-name form. */
    public int getType() {
        return data.optInt("type");
    }

    public String getConfirmText() {
        return data.optString("confirm_text");
    }

    public String getCancelText() {
        return data.optString("cancel_text");
    }

    public int getForumId() {
        return data.optInt("forum_id");
    }
}
