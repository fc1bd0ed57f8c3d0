package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The SDK's waiting dialog: a spinner and a message.
 */
public class FtnnProgressDialog extends Dialog {
    private final TextView messageView;
    private final TextView cancelView;

    public FtnnProgressDialog(Context context) {
        // With no message the text line stays empty until setMessage is called.
        this(context, "");
    }

    public FtnnProgressDialog(Context context, String message) {
        super(context);
        // Back and outside touches do not close it. Only code closes it, or what the cancel
        // listener does.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        // Padding is in pixels, so it looks smaller on denser screens.
        layout.setPadding(32, 32, 32, 32);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setText(message);
        layout.addView(messageView);
        cancelView = new TextView(context);
        cancelView.setText(android.R.string.cancel);
        // Hidden until setOnCancelClickListener gives it something to do.
        cancelView.setVisibility(View.GONE);
        layout.addView(cancelView);
        setContentView(layout);
    }

    /** Shows a cancel button that does what listener says. */
    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelView.setVisibility(View.VISIBLE);
        // The listener is all the button does. It does not dismiss the dialog on its own.
        cancelView.setOnClickListener(listener);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** Shows this dialog with the message. */
    public void show(String message) {
        setMessage(message);
        show();
    }

    public void showProgress(String message) {
        show(message);
    }

    /**
     * A new dialog on each call. The caller has to keep it in order to dismiss it.
     */
    public static FtnnProgressDialog show(Context context, String message) {
        FtnnProgressDialog dialog = new FtnnProgressDialog(context, message);
        dialog.show();
        return dialog;
    }

    public static FtnnProgressDialog showProgress(Context context, String message) {
        return showDialog(context, message);
    }

    public static FtnnProgressDialog showDialog(Context context, String message) {
        return show(context, message);
    }
}
