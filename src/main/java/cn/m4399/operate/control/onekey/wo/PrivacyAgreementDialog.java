package cn.m4399.operate.control.onekey.wo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.onekey.OneKeyLoginManager;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Asks for consent to the Unicom and 4399 agreements, on the login model's privacy dialog layout.
 */
abstract class PrivacyAgreementDialog extends Dialog {

    PrivacyAgreementDialog(Context context) {
        super(context);
        // This works only while the Wo provider is the current session and openLoginPage has
        // stored its UI model; otherwise the cast or the layout lookup fails.
        WoLoginProvider provider = (WoLoginProvider) OneKeyLoginManager.getInstance().getSession();
        setContentView(provider.getUiModel().privacyConfirmDialogLayout());

        String unicom = ResourceUtils.getString("unicom_link_privacy_name");
        String agreement = ResourceUtils.getString("m4399_ope_quick_auth_agreement");
        // Each agreement name is placed into the prompt and made a link where it first appears.
        new PrivacyTextHelper((TextView) findViewById(ResourceUtils.getId("ct_account_dialog_privacy")))
                .setText(context.getString(ResourceUtils.getStringId("al_two_formatter_privacy_prompt"), unicom, agreement),
                        PrivacyTextHelper.link(unicom, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOpenUnicomPrivacy();
                            }
                        }),
                        PrivacyTextHelper.link(agreement, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOpen4399Privacy();
                            }
                        }));
        findViewById(ResourceUtils.getId("ct_account_dialog_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; onAgree is not called.
                dismiss();
            }
        });
        findViewById(ResourceUtils.getId("ct_account_dialog_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before onAgree, so whatever onAgree opens is not covered by
                // it.
                dismiss();
                onAgree();
            }
        });
    }

    abstract void onAgree();

    abstract void onOpen4399Privacy();

    abstract void onOpenUnicomPrivacy();
}
