package cn.m4399.operate.control.anti.view;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Lets the clickable spans of the anti-addiction texts receive their clicks.
 */
public class SpanMovementMethod extends LinkMovementMethod {
    private static SpanMovementMethod instance;

    /**
     * One instance is shared by every text; it is created on the first call and kept afterwards.
     */
    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new SpanMovementMethod();
        }
        return instance;
    }
}
