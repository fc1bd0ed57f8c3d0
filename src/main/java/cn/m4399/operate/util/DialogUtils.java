package cn.m4399.operate.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Tells the user something: in a dialog with one button, or in a toast.
 */
public class DialogUtils {

    public static void show(Activity activity, String message) {
        // A finishing activity can no longer show a window, so the message is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The OK button only dismisses the dialog.
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as showMessage, a short toast.
     */
    public static void showToast(Context context, String message) {
        showMessage(context, message);
    }
}
