/*
 * A modal dialog whose texts, click listeners and touch handler come from a
 * PreventAddictionBuilder. onCreate makes the dialog non-cancellable and picks one of two layouts,
 * depending on whether a subtitle is set. bindViews then shows only the parts whose text is
 * non-empty. Each focus change uses the same subtitle test to set the window width, with a wider
 * size when the configured orientation is not portrait. Touches that reach the dialog go to the
 * builder's touch handler before the default handling. The builder is read when onCreate runs, so
 * it must be complete by then.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.control.anti.AntiTouchListener;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class PreventAddictionDialog extends Dialog {
    /**
     * The dialog holds this reference and reads it during onCreate, on each focus change and on
     * each touch event.
     */
    private PreventAddictionBuilder builder;

    public PreventAddictionDialog(Context context, int themeResId, PreventAddictionBuilder builder) {
        super(context, themeResId);
        this.builder = builder;
    }

    public PreventAddictionDialog(Context context, PreventAddictionBuilder builder) {
        // The theme is looked up by style name at run time; the other constructor takes a theme
        // resource id from the caller.
        super(context, ResourceUtils.getStyleId("m4399PreventAddictionDialogTheme"));
        this.builder = builder;
    }

    private void bindViews() {
        // The title is styled even when it has no text. It is set visible only for non-empty text;
        // otherwise it keeps the visibility given in the layout.
        final AlignTextView tvTitle = (AlignTextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_title_content"));
        styleAlignText(tvTitle, ResourceUtils.getColorId("m4399_ope_bind_label_gray"), 4, 14);
        if (!TextUtils.isEmpty(builder.title)) {
            tvTitle.setContent(builder.title);
            tvTitle.setVisibility(View.VISIBLE);
        }

        final AlignTextView tvContent = (AlignTextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_sub_content"));
        // The subtitle gets 8.0f padding on each side, with grid 3 and spacing 12, while the title
        // uses grid 4 and spacing 14.
        tvContent.setLeftPadding(8.0f);
        tvContent.setRightPadding(8.0f);
        styleAlignText(tvContent, ResourceUtils.getColorId("m4399_ope_bind_label_gray_888888"), 3, 12);
        if (!TextUtils.isEmpty(builder.subTitle)) {
            tvContent.setContent(builder.subTitle);
            tvContent.setVisibility(View.VISIBLE);
        }

        final TextView tvDetail = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_detail"));
        if (!TextUtils.isEmpty(builder.detail)) {
            tvDetail.setText(builder.detail);
            // The whole detail row is made visible, not only its text, because the detail listener
            // is attached to that row.
            findViewById(ResourceUtils.getViewId("m4399_ope_id_ll_detail")).setVisibility(View.VISIBLE);
        }


        final TextView tvNegative = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_negative"));
        setHtmlText(tvNegative, builder.negativeText);
        final TextView tvPositive = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_positive"));
        setHtmlText(tvPositive, builder.positiveText);

        // If either button text is empty, the divider is hidden and both buttons get the
        // bottom-radius background. With both texts set, the left and right backgrounds split the
        // bottom edge. For example, negativeText "" with positiveText "OK" gives a divider set to
        // GONE and a bottom-radius background on the positive button.
        findViewById(ResourceUtils.getViewId("m4399_ope_id_view_line"))
            .setVisibility((TextUtils.isEmpty(builder.negativeText) || TextUtils.isEmpty(builder.positiveText)) ? View.GONE : View.VISIBLE);
        tvNegative.setBackgroundResource((TextUtils.isEmpty(builder.negativeText) || TextUtils.isEmpty(builder.positiveText)) ? ResourceUtils.getDrawableId("m4399_ope_dialog_btn_bg_bottom_radius") : ResourceUtils.getDrawableId("m4399_ope_dialog_btn_bg_left"));
        tvPositive.setBackgroundResource((TextUtils.isEmpty(builder.negativeText) || TextUtils.isEmpty(builder.positiveText)) ? ResourceUtils.getDrawableId("m4399_ope_dialog_btn_bg_bottom_radius") : ResourceUtils.getDrawableId("m4399_ope_dialog_btn_bg_right"));

        // A null listener leaves that view's click handling as the layout set it. The dialog never
        // closes itself on these taps, so any dismiss must come from the listener.
        bindNegativeListener(builder.negativeListener);
        bindPositiveListener(builder.positiveListener);
        bindDetailListener(builder.detailListener);
    }

    private void styleAlignText(AlignTextView textView, int textColorRes, int grid, int textSize) {
        // The colour is resolved through the SDK-wide context rather than the dialog's own
        // context. Grid and spacing are passed straight to the AlignTextView.
        textView.setContentColor(SdkContext.getInstance().getContext().getResources().getColor(textColorRes));
        textView.setGrid(grid);
        textView.setSpacing(textSize);
    }

    private void setHtmlText(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            // The button text is parsed as HTML, so markup in negativeText or positiveText is
            // rendered. Empty text leaves the button with its layout visibility.
            textView.setText(Html.fromHtml(text));
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void bindNegativeListener(View.OnClickListener listener) {
        if (listener != null) {
            // The view is looked up by id again here instead of reusing the reference from
            // bindViews; both resolve to the same view.
            findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_negative")).setOnClickListener(listener);
        }
    }

    private void bindPositiveListener(View.OnClickListener listener) {
        if (listener != null) {
            findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_positive")).setOnClickListener(listener);
        }
    }

    private void bindDetailListener(View.OnClickListener listener) {
        if (listener != null) {
            findViewById(ResourceUtils.getViewId("m4399_ope_id_ll_detail")).setOnClickListener(listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Outside taps and the back key are both ignored, so only a button listener or other code
        // can close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // XXX style with simple or detail.
        if (!TextUtils.isEmpty(builder.subTitle)) {
            setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_prevent_addiction"));
        } else {
            setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_prevent_addiction_rec"));
        }

        bindViews();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // Only touches that no child consumes arrive here. The value returned by onTouch is
        // ignored, and the default handling always follows.
        if (builder.antiHandler != null) {
            builder.antiHandler.onTouch(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The width is recomputed on every focus change, whether focus is gained or lost.
        adjustWidth();
    }

    private void adjustWidth() {
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            if (!TextUtils.isEmpty(builder.subTitle)) {
                // Any configured orientation other than the two portrait constants counts as wide.
                // Landscape gets the 403 dimen, while portrait or sensor portrait gets the 304
                // dimen. Without a subtitle, the verify-dialog width is used whatever the
                // orientation.
                if (OperateCenter.getInstance().getConfig().getOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    && OperateCenter.getInstance().getConfig().getOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                    layoutParams.width = SdkContext.getInstance().getContext().getResources().getDimensionPixelSize(ResourceUtils.getIdentifier("m4399_ope_dialog_width_403", "dimen"));
                } else {
                    layoutParams.width = SdkContext.getInstance().getContext().getResources().getDimensionPixelSize(ResourceUtils.getIdentifier("m4399_ope_dialog_width_304", "dimen"));
                }
            } else {
                layoutParams.width = SdkContext.getInstance().getContext().getResources().getDimensionPixelSize(ResourceUtils.getIdentifier("m4399_ope_verify_dialog_width_dimen", "dimen"));
            }
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The modified params only take effect once they are set back on the window.
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * A fluent builder in which each setter stores one value and returns the same builder, so
     * calls can be chained. Any value left unset stays null, and the dialog then skips the
     * matching text, listener or touch handler.
     */
    public static final class PreventAddictionBuilder {

        private String title;
        private String subTitle;
        private String negativeText;
        private String positiveText;
        private String detail;

        private View.OnClickListener detailListener;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        private AntiTouchListener antiHandler;

        public PreventAddictionBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PreventAddictionBuilder setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public PreventAddictionBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public PreventAddictionBuilder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public PreventAddictionBuilder setDetail(String detail) {
            this.detail = detail;
            return this;
        }

        public PreventAddictionBuilder bindDetailListener(View.OnClickListener listener) {
            this.detailListener = listener;
            return this;
        }

        public PreventAddictionBuilder bindPositiveListener(View.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public PreventAddictionBuilder bindNegativeListener(View.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public PreventAddictionBuilder setAntiHandler(AntiTouchListener handler) {
            this.antiHandler = handler;
            return this;
        }
    }
}
