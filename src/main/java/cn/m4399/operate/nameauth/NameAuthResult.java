package cn.m4399.operate.nameauth;

import org.json.JSONObject;

/**
 * The real-name form's texts, as the name-auth text request answers them (key "sdk_smrz_window").
 */
public class NameAuthResult {
    /**
     * Never null: parse swaps null for an empty object, so the getters return "" instead of
     * throwing.
     */
    private JSONObject json = new JSONObject();

    /**
     * Replaces any earlier texts rather than merging them; returns this so the call can be
     * chained.
     */
    public NameAuthResult parse(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
        return this;
    }

    public String getTipTitle() {
        return json.optString("tip_title");
    }

    public String getTipText() {
        return json.optString("tip_text");
    }

    public String getRealNameLabel() {
        return json.optString("real_name_label");
    }

    public String getIdCardLabel() {
        return json.optString("id_card_label");
    }

    public Text getRealNameHint() {
        // Built anew on every call; a missing object gives a Text whose strings are all empty.
        return new Text(json.optJSONObject("real_name_hint"));
    }

    public Text getIdCardHint() {
        return new Text(json.optJSONObject("id_card_hint"));
    }

    public Text getCopyTip() {
        return new Text(json.optJSONObject("copy_tip"));
    }

    public Text getSubmitButton() {
        return new Text(json.optJSONObject("submit_button"));
    }

    public Text getCancelButton() {
        return new Text(json.optJSONObject("cancel_button"));
    }

    /** A text of the form, with the alternative shown to some accounts and, for the copy tip, the part to copy. */
    public static class Text {
        private final JSONObject json;

        /**
         * Null becomes an empty object, so every getter returns "" for a missing text.
         */
        Text(JSONObject json) {
            this.json = json == null ? new JSONObject() : json;
        }

        public String getText() {
            return json.optString("text");
        }

        public String getAlternativeText() {
            return json.optString("alternative_text");
        }

        public String getCopyText() {
            return json.optString("copy_text");
        }

        public String getKeyword() {
            return json.optString("keyword");
        }
    }
}
