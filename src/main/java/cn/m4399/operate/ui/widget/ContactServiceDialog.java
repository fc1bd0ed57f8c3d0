package cn.m4399.operate.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.device.CustomerServiceInfo;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Customer service contacts: the QQ number for the player's level (copied on request) and the
 * telephone (dialled on request).
 */
public class ContactServiceDialog extends Dialog {

    public ContactServiceDialog(final Activity activity, CustomerServiceInfo info) {
        super(activity, ResourceUtils.getStyleId("m4399ActivityTheme"));
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("m4399_ope_dialog_contact_service"), null);
        // Any non-zero VIP state counts as VIP.
        boolean vip = SdkContext.getInstance().getAccountInfo().getVipState() != 0;
        // The number and its label come from the same tier, so the text shown and the number
        // copied always match.
        final String qq = vip ? info.getCustomerQq().getVipQq() : info.getCustomerQq().getNormalQq();
        final String tel = info.getCustomerTel();
        ((TextView) view.findViewById(ResourceUtils.getId("service_title"))).setText(info.getTitle());
        ((TextView) view.findViewById(ResourceUtils.getId("service_tips"))).setText(info.getTips());
        ((TextView) view.findViewById(ResourceUtils.getId("service_qq"))).setText(
                (vip ? info.getLabelQq().getVipTxt() : info.getLabelQq().getNormalTxt()) + " " + qq);
        ((TextView) view.findViewById(ResourceUtils.getId("service_tel"))).setText(info.getLabelTel() + " " + tel);
        TextView copy = (TextView) view.findViewById(ResourceUtils.getId("service_copy"));
        copy.setText(info.getCopyButton().getName());
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying leaves the dialog open, so the player can copy again or call.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("qq", qq));
                DialogUtils.showToast(activity, ResourceUtils.getString("m4399_ope_copy_success"));
            }
        });
        TextView call = (TextView) view.findViewById(ResourceUtils.getId("service_call"));
        call.setText(info.getCallButton().getName());
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the dialler opens, so it is gone when the player
                // returns. ACTION_DIAL only fills in the number; the player still presses call,
                // and no call permission is needed.
                dismiss();
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
            }
        });
        // Closing only dismisses; nothing is copied or dialled.
        view.findViewById(ResourceUtils.getId("service_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }
}
