package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The pay button of a channel page: usable only while its page says so.
 */
public class TimedEnabledButton extends Button {
    public TimedEnabledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActive(boolean active) {
        // A disabled button takes no clicks.
        setEnabled(active);
    }
}
