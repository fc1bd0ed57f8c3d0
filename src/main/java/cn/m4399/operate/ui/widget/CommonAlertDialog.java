package cn.m4399.operate.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * The SDK's alert: a message or a layout of its own, and up to two buttons. Subclasses add the
 * behaviour of their layout; their builders set params.layoutId and createDialog().
 */
public class CommonAlertDialog extends AlertDialog {
    protected final DialogParams params;

    /**
     * Everything is applied in this constructor, so params changed after create() have no effect
     * on this dialog.
     */
    public CommonAlertDialog(Context context, DialogParams params) {
        super(context);
        this.params = params;
        setCancelable(params.cancelable);
        // layoutId 0 means a plain alert with only a message and buttons. The content layout and
        // view click listeners are then ignored.
        if (params.layoutId != 0) {
            View view = LayoutInflater.from(context).inflate(params.layoutId, null);
            // When a content layout is set, the layout must hold a ViewGroup with the id
            // "dialog_content".
            if (params.contentLayoutId != 0) {
                ViewGroup content = (ViewGroup) view.findViewById(ResourceUtils.getId("dialog_content"));
                LayoutInflater.from(context).inflate(params.contentLayoutId, content, true);
            }
            // Every registered id must be in the inflated layout or its content, since
            // findViewById finds nothing for any other id.
            for (int i = 0; i < params.clickListeners.size(); i++) {
                view.findViewById(params.clickListeners.keyAt(i)).setOnClickListener(params.clickListeners.valueAt(i));
            }
            setView(view);
        }
        // The background becomes rounded and white only for a radius above 0, given in pixels.
        if (params.cornerRadius > 0) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(params.cornerRadius);
            getWindow().setBackgroundDrawable(background);
        }
        if (params.message != null) {
            setMessage(params.message);
        }
        // A button without text is not added, even if it has a listener. A null listener still
        // closes the dialog on click.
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
        int contentLayoutId;
        float cornerRadius;
        final SparseArray<View.OnClickListener> clickListeners = new SparseArray<View.OnClickListener>();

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

        public DialogBuilder setCornerRadius(float radius) {
            params.cornerRadius = radius;
            return this;
        }

        /** The dialog's own layout; a content layout goes into its view "dialog_content". */
        public DialogBuilder setLayout(int layoutId) {
            params.layoutId = layoutId;
            return this;
        }

        public DialogBuilder setContentLayout(int layoutId) {
            params.contentLayoutId = layoutId;
            return this;
        }

        /**
         * A second listener for the same view id replaces the first.
         */
        public DialogBuilder setViewClickListener(int viewId, View.OnClickListener listener) {
            params.clickListeners.put(viewId, listener);
            return this;
        }

        /**
         * Subclasses override this to return their own dialog type, and create() always goes
         * through it.
         */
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
