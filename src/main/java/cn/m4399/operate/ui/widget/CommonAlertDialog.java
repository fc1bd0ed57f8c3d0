package cn.m4399.operate.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

/**
 * The SDK's alert: a message or a layout of its own, and up to two buttons. Subclasses add the
 * behaviour of their layout; their builders set params.layoutId and createDialog().
 */
public class CommonAlertDialog extends AlertDialog {
    protected final DialogParams params;

    public CommonAlertDialog(Context context, DialogParams params) {
        super(context);
        this.params = params;
        setCancelable(params.cancelable);
        if (params.layoutId != 0) {
            setView(LayoutInflater.from(context).inflate(params.layoutId, null));
        }
        if (params.message != null) {
            setMessage(params.message);
        }
        if (params.positiveText != null) {
            setButton(BUTTON_POSITIVE, params.positiveText, params.positiveListener);
        }
        if (params.negativeText != null) {
            setButton(BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
        }
    }

    public static class DialogParams {
        public final Context context;
        public int layoutId;
        CharSequence message;
        CharSequence positiveText;
        CharSequence negativeText;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;
        boolean cancelable = true;

        DialogParams(Context context) {
            this.context = context;
        }
    }

    public static class DialogBuilder {
        protected final DialogParams params;

        public DialogBuilder(Context context) {
            params = new DialogParams(context);
        }

        public DialogBuilder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        protected CommonAlertDialog createDialog() {
            return new CommonAlertDialog(params.context, params);
        }

        public CommonAlertDialog create() {
            return createDialog();
        }
    }

    public static class Builder extends DialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
