package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text justified on both sides (HTML allowed).
 */
public class AlignTextView extends TextView {
    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
    }

    public void setAlignText(String text) {
        setText(Html.fromHtml(text));
    }

    public void setAlignTextColor(int color) {
        setTextColor(color);
    }

    public void setAlignTextSize(int sp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setLineSpace(float extraDp) {
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, extraDp,
                getResources().getDisplayMetrics()), 1f);
    }
}
