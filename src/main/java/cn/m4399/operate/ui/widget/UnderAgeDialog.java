/*
 * Dialog shown when name authentication finds an under-age user; it displays the title, content
 * and button labels from UnPerfectInfo. One button asks AccountCenterRequest to bind the ID card
 * for the stored user and reports success or cancel to the NameAuthSuccessListener. The other
 * button, like the back key, closes this dialog and reopens NameAuthenticationDialog with the same
 * user data so the details can be entered again. An auth dialog that is already showing is not
 * opened a second time.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.control.accountcenter.AccountCenterRequest;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.nameauth.NameAuthResult;
import cn.m4399.operate.nameauth.UnPerfectInfo;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * @Description 未成年对话框
 */

public class UnderAgeDialog extends Dialog {

    private Context context;
    private boolean mandatory;
    private AccountCenterRequest accountPresenter;
    private OperateCenter.NameAuthSuccessListener successListener;
    private String userName;
    private String userId;
    private NameAuthResult authInfo;
    private UnPerfectInfo tipInfo;
    private boolean isSecondLevel; // 是否二级未成年
    /**
     * Kept so that repeated taps or back presses do not stack a second auth dialog on one that is
     * still showing.
     */
    private NameAuthenticationDialog nameAuthDialog;

    /**
     * Package-private, so only code in this package creates it; it uses the SDK's activity theme.
     */
    UnderAgeDialog(Context context, boolean mandatory,
                   AccountCenterRequest accountPresenter,
                   OperateCenter.NameAuthSuccessListener successListener,
                   String userName, String userId,
                   NameAuthResult authInfo,
                   UnPerfectInfo tipInfo) {

        super(context, ResourceUtils.getStyleId("m4399ActivityTheme"));
        this.context = context;
        this.mandatory = mandatory;
        this.accountPresenter = accountPresenter;
        this.successListener = successListener;
        this.userName = userName;
        this.userId = userId;
        this.authInfo = authInfo;
        this.tipInfo = tipInfo;
        this.isSecondLevel = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside do not close it, so the dialog ends only through a button or the back
        // key.
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_under_age"));
        initViews();
    }

    /**
     * Back dismisses this dialog and, when a context and listener exist, opens the name-auth
     * dialog unless one is already showing. Returning true consumes the key, so the default back
     * handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            if (context != null && successListener != null) {
                if (nameAuthDialog == null || !nameAuthDialog.isShowing()) {
                    nameAuthDialog = new NameAuthenticationDialog(context, mandatory, successListener, userName, userId, authInfo);
                    if (isSecondLevel) {
                        SdkContext.getInstance().getDialogCache().put("second_level_dialog", nameAuthDialog);
                    }
                    nameAuthDialog.show();
                }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        //  标题
        AlignTextView title = (AlignTextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_tip_title"));

        // 内容
        AlignTextView content = (AlignTextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_tip_content"));

        // Title and content share styleTextView with different colour, line spacing and text size;
        // an empty content string hides the content view.
        this.styleTextView(title, ResourceUtils.getColorId("m4399_rec_color_black_333333"), 6,
                16, tipInfo.getTitle().isEmpty() ? "" : tipInfo.getTitle());
        content.setVisibility(tipInfo.getContent().isEmpty() ? View.GONE : View.VISIBLE);
        this.styleTextView(content, ResourceUtils.getColorId("m4399_ope_bind_label_gray"), 3, 14, tipInfo.getContent().isEmpty() ? "" : tipInfo.getContent());

        // 取消绑定
        TextView cancelBind = (TextView) findViewById(ResourceUtils.getId("id_bind_cancel"));
        cancelBind.setText(tipInfo.getCancelButton().getText());
        cancelBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when there is a presenter and both user name and id are non-empty;
                // otherwise the tap does nothing and the dialog stays open.
                if (accountPresenter != null && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId)) {
                    final FtnnProgressDialog progressDialog = new FtnnProgressDialog(context);
                    progressDialog.showProgress(ResourceUtils.getString("m4399_rec_on_processing"));
                    // The dialog itself is passed along with the user data, and the progress
                    // dialog stays up until the callback runs.
                    accountPresenter.bindIdCard(UnderAgeDialog.this, userName, userId, new AccountCenterRequest.AccountCenterCallback() {
                        @Override
                        public void onResult(boolean isSuccess, String msg) {
                            progressDialog.dismiss();
                            // On success the current id-card state from the account info is
                            // reported; on failure onCancel is called and the returned message is
                            // shown. This dialog closes in both cases.
                            if (isSuccess) {
                                if (successListener != null) {
                                    successListener.onAuthSuccess(SdkContext.getInstance().getAccountInfo().getIdcardState());
                                }
                            } else {
                                if (successListener != null) {
                                    successListener.onCancel();
                                }
                                DialogUtils.showMessage(SdkContext.getInstance().getAppContext(), msg);
                            }
                            UnderAgeDialog.this.dismiss();
                        }
                    });
                }
            }
        });

        // 重新提交
        TextView submit = (TextView) findViewById(ResourceUtils.getId("id_bind_submit"));
        submit.setText(tipInfo.getSubmitButton().getText());
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //　重新填写身份信息
                if (context != null && successListener != null) {
                    if (nameAuthDialog == null || !nameAuthDialog.isShowing()) {
                        nameAuthDialog = new NameAuthenticationDialog(context, mandatory, successListener, userName, userId, authInfo);
                        nameAuthDialog.show();
                    }
                }

                // Dismisses even when no auth dialog could be opened because the context or
                // listener was null.
                dismiss();
            }
        });

    }

    /**
     * The colour resource is resolved through the application context; lineSpace and textSize are
     * passed to AlignTextView as plain numbers.
     */
    private void styleTextView(AlignTextView view, int color, int lineSpace, int textSize, String str) {
        view.setTextColorValue(SdkContext.getInstance().getAppContext().getResources().getColor(color));
        view.setLineSpace(lineSpace);
        view.setTextSizeValue(textSize);
        view.setContent(str);
    }
}
