package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Text justified on both sides (HTML allowed).
 */
public class AlignTextView extends TextView {
    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setJustificationMode is present only from API 26.
        setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
    }

    public void setAlignText(String text) {
        // The text is parsed as HTML, so < and & in plain text must be escaped.
        setText(Html.fromHtml(text));
    }

    public void setAlignTextColor(int color) {
        setTextColor(color);
    }

    public void setAlignTextSize(int sp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setLineSpace(float extraDp) {
        // Adds extraDp, converted to pixels, between lines; the multiplier 1 keeps the font's own
        // spacing. 4dp on a 2.0-density screen adds 8px.
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, extraDp,
                getResources().getDisplayMetrics()), 1f);
    }

    public void setAlignLineHeight(float extraDp) {
        setLineSpace(extraDp);
    }

    public void setGrid(float extraDp) {
        setLineSpace(extraDp);
    }

    public void setContent(String text) {
        setAlignText(text);
    }

    public void setContentColor(int color) {
        setAlignTextColor(color);
    }

    public void setTextColorValue(int color) {
        setAlignTextColor(color);
    }

    /**
     * Sets the text size in sp, as setAlignTextSize does.
     */
    public void setSpacing(int sp) {
        setAlignTextSize(sp);
    }

    public void setTextSizeValue(int sp) {
        setAlignTextSize(sp);
    }

    public void setLeftPadding(float dp) {
        setPadding(ResourceUtils.dpToPx(dp), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setRightPadding(float dp) {
        setPadding(getPaddingLeft(), getPaddingTop(), ResourceUtils.dpToPx(dp), getPaddingBottom());
    }
}
