/*
 * Stand-in for the Telecom one-key login SDK's page config (not served): the layouts and view ids
 * of its auth page and privacy dialog, extend views and transitions.
 */
package cn.com.chinatelecom.account.sdk;

import android.view.View;

public class AuthPageConfig {
    final int layout;
    final int[] viewIds;
    final int dialogLayout;
    final int[] dialogIds;
    final int[] extendViews = new int[3];
    final View.OnClickListener[] extendListeners = new View.OnClickListener[3];
    final int[] transitions;

    AuthPageConfig(Builder b) {
        layout = b.layout;
        viewIds = b.viewIds;
        dialogLayout = b.dialogLayout;
        dialogIds = b.dialogIds;
        System.arraycopy(b.extendViews, 0, extendViews, 0, 3);
        System.arraycopy(b.extendListeners, 0, extendListeners, 0, 3);
        transitions = b.transitions;
    }

    public static class Builder {
        private int layout;
        private int[] viewIds;
        private int dialogLayout;
        private int[] dialogIds;
        private final int[] extendViews = new int[3];
        private final View.OnClickListener[] extendListeners = new View.OnClickListener[3];
        private final int[] transitions = new int[4];

        public Builder setAuthActivityLayoutId(int layout) {
            this.layout = layout;
            return this;
        }

        /** Return, number, brand, login button, loading, login text, other way, checkbox, privacy text. */
        public Builder setAuthActivityViewIds(int... ids) {
            viewIds = ids;
            return this;
        }

        public Builder setPrivacyDialogLayoutId(int layout) {
            dialogLayout = layout;
            return this;
        }

        /** Privacy text, cancel, confirm. */
        public Builder setPrivacyDialogViewIds(int... ids) {
            dialogIds = ids;
            return this;
        }

        /** The privacy page is not shown by this stand-in. */
        public Builder setWebviewActivityLayoutId(int layout) {
            return this;
        }

        public Builder setWebviewActivityViewIds(int... ids) {
            return this;
        }

        public Builder setExtendView1(int view, View.OnClickListener listener) {
            return extend(0, view, listener);
        }

        public Builder setExtendView2(int view, View.OnClickListener listener) {
            return extend(1, view, listener);
        }

        public Builder setExtendView3(int view, View.OnClickListener listener) {
            return extend(2, view, listener);
        }

        public Builder setStartActivityTransition(int enter, int exit) {
            transitions[0] = enter;
            transitions[1] = exit;
            return this;
        }

        public Builder setFinishActivityTransition(int enter, int exit) {
            transitions[2] = enter;
            transitions[3] = exit;
            return this;
        }

        public AuthPageConfig build() {
            return new AuthPageConfig(this);
        }

        private Builder extend(int slot, int view, View.OnClickListener listener) {
            extendViews[slot] = view;
            extendListeners[slot] = listener;
            return this;
        }
    }
}
