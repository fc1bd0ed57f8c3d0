/*
 * Parses a customer-service JSON object into fields: a title, tips, a QQ label and a QQ contact
 * (each with normal and VIP variants), a phone label and number, and the names of a copy button
 * and a call button. The constructor reads every key once and passes each nested object to one of
 * the three static inner classes. Those inner classes accept a null JSONObject. There are no
 * setters, so values stay as parsed.
 */
package cn.m4399.operate.device;

import org.json.JSONObject;

public class CustomerServiceInfo {

    private String title;
    private String tips;

    private LabelText labelQq;
    private String labelTel;
    private QqContact customerQq;
    private String customerTel;

    private ActionButton copyButton;
    private ActionButton callButton;

    /**
     * Flat string keys default to "" when absent. Nested keys go through optJSONObject, which
     * yields null when the key is missing or is not an object; the inner constructors then leave
     * their fields null rather than "".
     */
    public CustomerServiceInfo(JSONObject data) {
        this.title = data.optString("title", "");
        this.tips = data.optString("tips", "");
        this.labelQq = new LabelText(data.optJSONObject("label_customer_qq"));
        this.labelTel = data.optString("label_customer_tel", "");
        this.customerQq = new QqContact(data.optJSONObject("customer_qq"));
        this.customerTel = data.optString("customer_tel", "");
        this.copyButton = new ActionButton(data.optJSONObject("btn_copy"));
        this.callButton = new ActionButton(data.optJSONObject("btn_call"));
    }

    public ActionButton getCallButton() {
        return callButton;
    }

    public ActionButton getCopyButton() {
        return copyButton;
    }

    public QqContact getCustomerQq() {
        return customerQq;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public LabelText getLabelQq() {
        return labelQq;
    }

    public String getLabelTel() {
        return labelTel;
    }

    public String getTips() {
        return tips;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Holds a button's display name. The name stays null when the source object is null and
     * becomes "" when the object lacks "name".
     */
    public static class ActionButton {
        private String name;

        ActionButton(JSONObject data) {
            if (data != null) {
                this.name = data.optString("name", "");
            }
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Holds the normal and VIP label texts. Both stay null for a null source; each becomes "" when
     * its own key is missing.
     */
    public static class LabelText {
        private String normalTxt;
        private String vipTxt;

        LabelText(JSONObject data) {
            if (data != null) {
                this.normalTxt = data.optString("normal_txt", "");
                this.vipTxt = data.optString("vip_txt", "");
            }
        }

        public String getNormalTxt() {
            return normalTxt;
        }

        public String getVipTxt() {
            return vipTxt;
        }
    }

    /**
     * Holds the normal and VIP QQ values, under the same null-versus-"" rule as LabelText.
     */
    public static class QqContact {
        private String normalQq;
        private String vipQq;

        QqContact(JSONObject data) {
            if (data != null) {
                this.normalQq = data.optString("normal_qq", "");
                this.vipQq = data.optString("vip_qq", "");
            }
        }

        public String getNormalQq() {
            return normalQq;
        }

        public String getVipQq() {
            return vipQq;
        }
    }

}
