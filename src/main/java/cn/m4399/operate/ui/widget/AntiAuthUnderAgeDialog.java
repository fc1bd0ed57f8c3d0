package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.nameauth.UnPerfectInfo;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * The under-age tip of the anti-addiction real-name form: one button binds the minor's ID anyway,
 * the other (or back) cancels, and the cancel listener reopens the form.
 */
public class AntiAuthUnderAgeDialog extends Dialog {
    private final UnPerfectInfo config;
    private final DialogInterface.OnClickListener bindListener;

    public AntiAuthUnderAgeDialog(Context context, UnPerfectInfo config, DialogInterface.OnClickListener bindListener,
                                  DialogInterface.OnCancelListener cancelListener) {
        super(context, ResourceUtils.getStyleId("m4399ActivityTheme"));
        this.config = config;
        this.bindListener = bindListener;
        setOnCancelListener(cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap outside does nothing. Back cancels, which runs the cancel listener.
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_under_age"));

        ((AlignTextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_tip_title"))).setContent(config.getTitle());
        ((AlignTextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_tip_content"))).setContent(config.getContent());

        // This view takes the config's cancel-button text and reports BUTTON_POSITIVE to the bind
        // listener, with this dialog as the interface. It does not close the dialog itself.
        TextView bind = (TextView) findViewById(ResourceUtils.getId("id_bind_cancel"));
        bind.setText(config.getCancelButton().getText());
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindListener.onClick(AntiAuthUnderAgeDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });

        TextView rewrite = (TextView) findViewById(ResourceUtils.getId("id_bind_submit"));
        rewrite.setText(config.getSubmitButton().getText());
        rewrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(), not dismiss(), so the cancel listener runs, just as it does on back.
                cancel();
            }
        });
    }
}
