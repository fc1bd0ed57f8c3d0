/*
 * Shows a small notification banner in the top-end corner of the current activity by adding a view
 * directly to its WindowManager instead of using a dialog. Callers bind a view and bubble info
 * first, then call show, and later call dismiss. Binding fills the banner's TextView with HTML
 * content. When the bubble carries a link, binding also adds a clickable coloured link that calls
 * the caller's listener. A static flag records whether a banner is on screen, shared by all
 * instances.
 */
package cn.m4399.operate.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.control.anti.BubbleInfo;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * @Description 系统Notification
 */

public class FloatBanner {

    /**
     * Created once per instance and reused by every show call, so the gravity and animation set in
     * the constructor apply to each showing.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Static, so it is shared by all FloatBanner instances; it is set only after addView returns
     * and cleared only when removal succeeds.
     */
    private static boolean isShowing;
    private View bannerView;
    private WindowManager windowManager;

    public FloatBanner() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        layoutParams.windowAnimations = ResourceUtils.getStyleId("m4399AnimBanner");
    }

    /**
     * bindBannerView must run first, because addView uses bannerView.
     */
    public FloatBanner show() {
        Activity activity = SdkContext.getInstance().getActivity();
        // When the shared flag is set, the view this instance added is removed first, so showing
        // again does not add the same view to the WindowManager twice.
        if (isShowing) {
            dismiss();
        }

        if (activity != null && !activity.isFinishing()) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                // A panel type combined with the decor view's window token attaches the banner to
                // the activity's window; FLAG_NOT_FOCUSABLE leaves focus and key input with the
                // activity.
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

                layoutParams.width = activity.getResources().getDimensionPixelSize(ResourceUtils.getIdentifier("m4399_ope_banner_width", "dimen"));
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.format = PixelFormat.TRANSLUCENT;
                layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
                layoutParams.x = activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("m4399_ope_bind_input_margin_left"));
                layoutParams.y = activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("m4399_ope_bind_input_margin_left"));
                windowManager.addView(bannerView, layoutParams);
                isShowing = true;
            }
        } else {
            // With no live activity, nothing is added and isShowing is unchanged; a message is
            // shown through the application context instead, and this is still returned.
            DialogUtils.showMessage(SdkContext.getInstance().getAppContext(), ResourceUtils.getString("m4399_ope_process_killed"));
        }
        return this;

    }

    public FloatBanner bindBannerView(View view, BubbleInfo bubbleInfo, final View.OnClickListener listener) {
        bannerView = view;
        setBannerContent(bubbleInfo, listener);
        return this;
    }


    /**
     * Without a link target or link text, only the HTML content is shown; otherwise the link is
     * appended and may be moved onto its own line after layout.
     */
    private void setBannerContent(BubbleInfo bubbleInfo, final View.OnClickListener listener) {
        final TextView contentTv = (TextView) bannerView.findViewById(ResourceUtils.getId("m4399_ope_id_banner_content"));
        final String spanStr = bubbleInfo.getLink().getText();
        final String content = bubbleInfo.getContent();
        if (TextUtils.isEmpty(bubbleInfo.getLink().getTarget()) || TextUtils.isEmpty(spanStr)) {
            contentTv.setText(Html.fromHtml(content));
        } else {

            //before set content
            fillBannerText(true, contentTv, spanStr, content, listener);

            //after set content
            contentTv.post(new Runnable() {
                @Override
                public void run() {
                    // post defers this check until the TextView has laid out the first fill, so
                    // the line count and layout reflect it. Example: if the last two lines end at
                    // 37 and 40, the last line holds 3 characters, fewer than 4, so the text is
                    // rebuilt with the link on a new line.
                    if (contentTv.getLineCount() > 1) {
                        Layout layout = contentTv.getLayout();
                        int lastLineWordsNum = layout.getLineEnd(contentTv.getLineCount() - 1) - layout.getLineEnd(contentTv.getLineCount() - 2);
                        if (lastLineWordsNum < 4) {
                            fillBannerText(false, contentTv, spanStr, content, listener);
                        }
                    }
                }
            });
        }
    }


    private void fillBannerText(boolean isPlaceholder, TextView textView, final String spanStr, String content, View.OnClickListener listener) {
        // setText replaces everything, so the second fill starts over rather than adding to the
        // first; the full-width space separates the content from the link.
        textView.setText(Html.fromHtml(content));
        textView.append("　");
        // A transparent highlight hides the coloured background that would otherwise flash when
        // the link is tapped.
        textView.setHighlightColor(SdkContext.getInstance().getAppContext().getResources().getColor(android.R.color.transparent));
        SpannableStringBuilder ssb = buildClickableText(spanStr, listener);
        if (!isPlaceholder) {
            textView.append("\n");
        }
        textView.append(ssb);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it, the link does
        // not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The span covers the whole link text. updateDrawState does not call super, so the link takes
     * the resource colour without the default underline. The listener is called directly, so it
     * must be non-null.
     */
    private SpannableStringBuilder buildClickableText(final String spanStr, final View.OnClickListener listener) {
        final SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(SdkContext.getInstance().getAppContext().getResources().getColor(ResourceUtils.getColorId("m4399_ope_verify_sms_title_color")));
            }
        }, 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * If removal throws, for example because the view is not attached, the error is printed and
     * isShowing stays set.
     */
    public FloatBanner dismiss() {
        if (windowManager != null && bannerView != null) {
            try {
                windowManager.removeViewImmediate(bannerView);
                isShowing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

}
