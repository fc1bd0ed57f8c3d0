/*
 * A tip dialog that shows a title, content and one button taken from an UnPerfectInfo. Outside
 * taps do not cancel it, and the back key cancels it on key up. The button also cancels the
 * dialog, while the close icon dismisses it and then calls the listener's onCancel. The title and
 * content views are hidden when their text is empty.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.nameauth.UnPerfectInfo;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class UnPerfectTipDialog extends Dialog {
    private UnPerfectInfo info;
    private OperateCenter.NameAuthSuccessListener authListener;

    /**
     * Only code in this package can construct the dialog. info and its title, content and button
     * must all be non-null, because bindViews calls methods on them directly.
     */
    UnPerfectTipDialog(Context context, UnPerfectInfo info,
                    OperateCenter.NameAuthSuccessListener listener) {
        super(context, ResourceUtils.getStyleId("m4399ActivityTheme"));
        this.info = info;
        this.authListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_un_perfect_tip"));
        bindViews();
    }

    private void bindViews() {
        final AlignTextView titleView = (AlignTextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_tip_title"));
        // Visibility and content are both derived from the title text; an empty title gives GONE
        // and an empty content string.
        titleView.setVisibility(info.getTitle().isEmpty() ? View.GONE : View.VISIBLE);
        styleAlignText(titleView, ResourceUtils.getColorId("m4399_rec_color_black_333333"),6, 16,
                info.getTitle().isEmpty() ? "" : info.getTitle());
        final AlignTextView contentView = (AlignTextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_tip_content"));
        contentView.setVisibility(info.getContent().isEmpty() ? View.GONE : View.VISIBLE);
        styleAlignText(contentView, ResourceUtils.getColorId("m4399_ope_bind_label_gray"),3, 14,
                info.getContent().isEmpty() ? "" : info.getContent());
        final TextView tvWrite = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_write"));
        tvWrite.setText(info.getButton().getText());
        tvWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes through cancel, which runs any cancel listener set on the dialog
                // and then dismisses it. Only the close icon calls authListener directly.
                cancel();
            }
        });

        findViewById(ResourceUtils.getViewId("m4399_ope_id_iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (authListener != null){
                    authListener.onCancel();
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Both down and up events of the back key are consumed, so nothing else receives them.
        // cancel runs only on ACTION_UP, so one press cancels once.
        if ((event.getKeyCode()) == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                this.cancel();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Uses the same colour, grid and spacing setup as the other dialogs, and also sets the content
     * text.
     */
    private void styleAlignText(AlignTextView textView, int textColorRes, int grid, int textSize,
                                String content) {
        textView.setContentColor(SdkContext.getInstance().getContext().getResources().getColor(textColorRes));
        textView.setGrid(grid);
        textView.setSpacing(textSize);
        textView.setContent(content);
    }
}
