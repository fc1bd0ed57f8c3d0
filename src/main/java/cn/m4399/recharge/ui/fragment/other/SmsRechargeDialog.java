/*
 * Modal dialog that collects a phone number before an SMS-based payment. It prefills the field
 * from the default shared preferences key REGISTERPHONE and accepts only trimmed input of 11
 * characters starting with "1". A valid number is stored in the session, ConfirmListener.onConfirm
 * runs, and the dialog closes. Any touch-down hides the soft keyboard, and touches outside the
 * dialog do not cancel it.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.identity.AppContext;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class SmsRechargeDialog extends Dialog {

    private ConfirmListener listener;

    public SmsRechargeDialog(Context context, ConfirmListener listener) {
        super(context, ResourceUtils.getStyle("m4399ConfirmTheme"));
        this.listener = listener;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard on each touch-down before normal dispatch, using the focused view's
        // window token.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout("m4399_rec_dialog_wo_h5"));
        final EditText phoneEdit = (EditText) findViewById(ResourceUtils.getId("edt_tel"));
        // The field is filled only when a saved number exists; the value is then read a second
        // time with an empty default.
        if (PreferenceManager.getDefaultSharedPreferences(SdkContext.get().getAppContext()).getString("REGISTERPHONE",null)!=null) {
            phoneEdit.setText(PreferenceManager.getDefaultSharedPreferences(SdkContext.get().getAppContext()).getString("REGISTERPHONE",""));
        }
        findViewById(ResourceUtils.getId("alert_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNum = phoneEdit.getEditableText().toString().trim();
                // Length is checked before the leading digit. Example: a trimmed 11-character
                // string starting with 2 fails only the second check and gets the format toast.
                if (phoneNum.length() != 11) {
                    Toast.makeText(SdkContext.get().getAppContext(), ResourceUtils.getText("m4399_ope_perfect_info_phone_length_wrong"), Toast.LENGTH_SHORT).show();
                } else if (!phoneNum.startsWith("1")) {
                    Toast.makeText(SdkContext.get().getAppContext(), ResourceUtils.getText("m4399_ope_bind_phone_wrong_format"), Toast.LENGTH_SHORT).show();
                } else {
                    // The number goes into the session before onConfirm runs, and the dialog
                    // closes after the callback returns.
                    AppContext.getSession().setPhoneNumber(phoneNum);
                    listener.onConfirm();
                    SmsRechargeDialog.this.dismiss();
                }
            }
        });

        TextView cancelText = (TextView) findViewById(ResourceUtils.getId("alert_cancel"));
        cancelText.setText(ResourceUtils.getText("m4399_ope_cancel"));
        TextView okText = (TextView) findViewById(ResourceUtils.getId("alert_sure_tv"));
        okText.setText(ResourceUtils.getText("m4399_ope_activation_sure"));
        // Cancel only dismisses; onConfirm is never called from this path.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmsRechargeDialog.this.dismiss();
            }
        });

    }

    /**
     * Called once per valid confirmation, after the phone number has been stored.
     */
    public static interface ConfirmListener {
        void onConfirm();
    }

}
