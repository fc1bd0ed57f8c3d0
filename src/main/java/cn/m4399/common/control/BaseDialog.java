package cn.m4399.common.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

/**
 * The SDK's plain dialog: a title, a message or a view of its own, up to two buttons, and a size
 * (width and height as window layout values, such as -1 for the whole width).
 */
public class BaseDialog extends AlertDialog {
    private Pair<Integer, Integer> size;

    protected BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (size != null) {
            getWindow().setLayout(size.first, size.second);
        }
    }

    public static class Builder {
        private final BaseDialog dialog;

        public Builder(Context context) {
            dialog = new BaseDialog(context);
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setTitle(String title, boolean cancelable) {
            dialog.setCancelable(cancelable);
            return setTitle(title);
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder setSize(Pair<Integer, Integer> size) {
            dialog.size = size;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dialog.setOnDismissListener(listener);
            return this;
        }

        public BaseDialog create() {
            return dialog;
        }
    }
}
