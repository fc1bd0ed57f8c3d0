package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * A titled message with one button (confirm) or two (cancel, confirm).
 */
public class DialogCommon extends Dialog {

    public static class DialogConfig {
        public String title;
        public String message;
        public String[] buttons;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    public DialogCommon(Context context) {
        super(context, ResourceUtils.getStyleId("m4399ActivityTheme"));
    }

    /**
     * buttons needs at least one entry. The last is the confirm label; with two or more, the first
     * is the cancel label. For example, {"Cancel", "OK"}. Neither button dismisses the dialog; the
     * listeners must do that. Calling again replaces the whole content.
     */
    public void configure(DialogConfig config, final ConfirmListener confirm, final CancelListener cancel) {
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId("m4399_ope_dialog_common"), null);
        ((TextView) view.findViewById(ResourceUtils.getId("dialog_title"))).setText(config.title);
        ((TextView) view.findViewById(ResourceUtils.getId("dialog_message"))).setText(config.message);
        TextView confirmButton = (TextView) view.findViewById(ResourceUtils.getId("dialog_confirm"));
        TextView cancelButton = (TextView) view.findViewById(ResourceUtils.getId("dialog_cancel"));
        confirmButton.setText(config.buttons[config.buttons.length - 1]);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirm != null) {
                    confirm.onConfirm();
                }
            }
        });
        if (config.buttons.length > 1) {
            cancelButton.setText(config.buttons[0]);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancel != null) {
                        cancel.onCancel();
                    }
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        setContentView(view);
    }
}
