package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

/**
 * The greeting after a login: shown for a moment, from an activity or the application alike.
 */
public class DialogGreeting {
    private final Context context;

    public DialogGreeting(Context context) {
        this.context = context;
    }

    /**
     * A toast needs no activity window, and the message is read as HTML.
     */
    public void show(String message) {
        Toast.makeText(context, Html.fromHtml(message), Toast.LENGTH_LONG).show();
    }
}
