package cn.m4399.operate.ui.fragment;

import android.content.Context;
import android.content.Intent;

/**
 * Opens an entry of the game center app by its action.
 */
public class DialogHelper {
    public static class Builder {
        private final Context context;
        private String action;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public void show() {
            context.startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
