/*
 * Stand-in for the Telecom one-key login SDK's view config (not served): the logo and the privacy
 * texts of its auth page and dialog. Sizes, colours and link spans are taken and not drawn here.
 */
package cn.com.chinatelecom.account.sdk;

public class AuthViewConfig {
    final int logoView;
    final int logo;
    final String privacyText;
    final String dialogPrivacyText;

    AuthViewConfig(Builder b) {
        logoView = b.logoView;
        logo = b.logo;
        privacyText = b.privacyText;
        dialogPrivacyText = b.dialogPrivacyText;
    }

    public static class Builder {
        private int logoView;
        private int logo;
        private String privacyText;
        private String dialogPrivacyText;

        public Builder setLogoView(int view, int logo, int width, int height, boolean hidden, int offsetY) {
            logoView = view;
            this.logo = logo;
            return this;
        }

        public Builder setPrivacyTextView(int view, String text, int color, int size) {
            privacyText = text;
            return this;
        }

        public Builder setCtAccountPrivacyProtocolLink(int start, int end, int color) {
            return this;
        }

        public Builder setDialogView(int view, int background, int color, int size) {
            return this;
        }

        public Builder setDialogPrivacyText(int view, String text, int color, int size) {
            dialogPrivacyText = text;
            return this;
        }

        public Builder setDialogCtAccountPrivacyProtocolLink(int start, int end, int color) {
            return this;
        }

        public Builder setDialogCustomPrivacyProtocolLink(int start, int end, int color, String url, String title) {
            return this;
        }

        public AuthViewConfig build() {
            return new AuthViewConfig(this);
        }
    }
}
