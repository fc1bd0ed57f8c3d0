package cn.m4399.operate.control.anti;

import org.json.JSONObject;

/**
 * The anti-addiction real-name form's texts, buttons and links.
 */
public class AntiAuthInfo {
    private final JSONObject json;
    private final AntiButton closeButton;
    private final AntiButton linkButton;
    private final AntiButton commitButton;
    private final RouterInfo accountRouter;
    private final Account account;
    private final DestroyTip destroyTip;

    /**
     * Missing button, account or destroy_tip objects still give non-null holders with empty
     * values. Only accountRouter stays null, when "account_router" is absent.
     */
    AntiAuthInfo(JSONObject json) {
        this.json = json;
        closeButton = new AntiButton(json.optJSONObject("close_button"));
        linkButton = new AntiButton(json.optJSONObject("link_button"));
        commitButton = new AntiButton(json.optJSONObject("commit_button"));
        accountRouter = json.has("account_router") ? new RouterInfo(json.optJSONObject("account_router")) : null;
        account = new Account(json.optJSONObject("account"));
        destroyTip = new DestroyTip(json.optJSONObject("destroy_tip"));
    }

    /**
     * Null in gives null out, so the caller must check the result before use.
     */
    static AntiAuthInfo parse(JSONObject json) {
        return json == null ? null : new AntiAuthInfo(json);
    }

    /**
     * The getters read the raw JSON on each call, and a missing key gives false or "".
     */
    public boolean isFirstInstallOnly() {
        return json.optBoolean("first_install_only");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getTipText() {
        return json.optString("tip_text");
    }

    public String getLinkText() {
        return json.optString("link_text");
    }

    public String getPolicyText() {
        return json.optString("policy_text");
    }

    public String getNameLabel() {
        return json.optString("name_label");
    }

    public String getIdLabel() {
        return json.optString("id_label");
    }

    public String getNameHint() {
        return json.optString("name_hint");
    }

    public String getIdHint() {
        return json.optString("id_hint");
    }

    public AntiButton getCloseButton() {
        return closeButton;
    }

    public AntiButton getLinkButton() {
        return linkButton;
    }

    public AntiButton getCommitButton() {
        return commitButton;
    }

    /**
     * This is null when the answer has no "account_router".
     */
    public RouterInfo getAccountRouter() {
        return accountRouter;
    }

    public Account getAccount() {
        return account;
    }

    public DestroyTip getDestroyTip() {
        return destroyTip;
    }

    @Override
    public String toString() {
        return "AntiAuthInfo{" + getTitle() + "}";
    }

    /** The account line of the form: shown or not, and its label. */
    public static class Account {
        private final boolean shown;
        private final String label;

        /**
         * A null object reads as empty, meaning not shown with an empty label.
         */
        Account(JSONObject json) {
            json = json == null ? new JSONObject() : json;
            shown = json.optBoolean("shown");
            label = json.optString("label");
        }

        public boolean isShown() {
            return shown;
        }

        public String getLabel() {
            return label;
        }
    }

    /** The account-destroy notice under the form, with its link to a web page. */
    public static class DestroyTip {
        private final JSONObject json;

        DestroyTip(JSONObject json) {
            // A null object is kept as an empty one, so each getter returns "" instead of failing.
            this.json = json == null ? new JSONObject() : json;
        }

        public String getTitle() {
            return json.optString("title");
        }

        public String getContent() {
            return json.optString("content");
        }

        public String getLinkText() {
            return json.optString("link_text");
        }

        public String getUrl() {
            return json.optString("url");
        }
    }
}
