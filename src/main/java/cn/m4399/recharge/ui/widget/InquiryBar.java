package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The header's account line: bound to the logged-in account (uid, token, game key), it shows the
 * uid, and hides itself while no account is bound.
 */
public class InquiryBar extends TextView {
    public InquiryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden until bind gets a uid.
        setVisibility(GONE);
    }

    public void bind(String uid, String token, String gameKey) {
        setText(uid == null ? "" : "ID: " + uid);
        // Hidden for a null uid and for an empty one. A null uid also clears the text.
        setVisibility(uid == null || uid.isEmpty() ? GONE : VISIBLE);
    }
}
