package cn.m4399.operate.control.anti;

import org.json.JSONObject;

/**
 * An anti-addiction notice: title, subtitle, detail link and up to two buttons.
 */
public class DialogInfo {
    private final boolean firstInstallOnly;
    private final boolean forced;
    private final String title;
    private final String subTitle;
    private final RouterInfo detail;
    private final AntiButton[] buttons;

    /**
     * json must not be null, and parse guards that. Missing booleans read false and missing
     * strings "". buttons is empty, never null.
     */
    DialogInfo(JSONObject json) {
        firstInstallOnly = json.optBoolean("first_install_only");
        forced = json.optBoolean("forced");
        title = json.optString("title");
        subTitle = json.optString("sub_title");
        // detail is null only when the "detail" key is absent.
        detail = json.has("detail") ? new RouterInfo(json.optJSONObject("detail")) : null;
        buttons = AntiButton.parseAll(json.optJSONArray("buttons"));
    }

    static DialogInfo parse(JSONObject json) {
        return json == null ? null : new DialogInfo(json);
    }

    public boolean isFirstInstallOnly() {
        return firstInstallOnly;
    }

    public boolean isForced() {
        return forced;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public RouterInfo getDetail() {
        return detail;
    }

    public AntiButton[] getButtons() {
        return buttons;
    }

    @Override
    public String toString() {
        return "DialogInfo{" + title + ", forced=" + forced + "}";
    }
}
