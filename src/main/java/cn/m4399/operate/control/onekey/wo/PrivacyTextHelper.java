package cn.m4399.operate.control.onekey.wo;

import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.login.onekey.common.ViewStyles;

/**
 * Sets a text whose link parts open something when clicked.
 */
class PrivacyTextHelper {
    private final TextView textView;

    PrivacyTextHelper(TextView textView) {
        this.textView = textView;
    }

    /**
     * Each link covers the first place its text stands in {@code text}.
     */
    void setText(String text, Link... links) {
        SpannableString span = new SpannableString(text);
        final int color = ViewStyles.linkColor(textView);
        for (final Link link : links) {
            // A link whose text does not occur is skipped without notice; text that repeats is
            // linked only at its first place.
            int start = text.indexOf(link.text);
            if (start >= 0) {
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        link.listener.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Set without calling super, so the span takes only the link color and
                        // loses the default underline.
                        ds.setColor(color);
                    }
                }, start, start + link.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(span);
        // Without a link movement method the spans are drawn but never receive clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    static Link link(String text, View.OnClickListener listener) {
        return new Link(text, listener);
    }

    static class Link {
        final String text;
        final View.OnClickListener listener;

        Link(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }
}
