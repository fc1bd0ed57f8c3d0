package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast shown for about ms milliseconds (short up to 2 s, long beyond).
 */
public final class ToastHelper {
    private ToastHelper() {
    }

    public static void show(Context context, String message, int ms) {
        // There are only two lengths. 2000 ms or less gives the short toast and more gives the
        // long one: 2000 is short, 2001 is long.
        Toast.makeText(context, message, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
