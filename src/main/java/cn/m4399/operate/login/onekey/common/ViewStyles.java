package cn.m4399.operate.login.onekey.common;

import android.content.res.ColorStateList;
import android.widget.TextView;

public class ViewStyles {
    /**
     * @return The link colour of the text view, or its text colour when it has none.
     */
    public static int linkColor(TextView textView) {
        ColorStateList colors = textView.getLinkTextColors();
        // Uses the list's default colour, so pressed or other state colours are ignored.
        return colors != null ? colors.getDefaultColor() : textView.getCurrentTextColor();
    }
}
