/*
 * Handles the NameAuthService result requested when a mandatory NameAuthenticationDialog is
 * cancelled, keeping the owner dialog and the values entered in it. On success it shows an
 * UnPerfectTipDialog whose cancellation reopens the form through ReopenOnCancelListener. On
 * failure it reports onCancel to the owner's listener, if there is one.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;

import cn.m4399.operate.antiaddiction.nameauth.NameAuthService;
import cn.m4399.operate.nameauth.UnPerfectInfo;

class UnPerfectTipCallback implements NameAuthService.NameAuthCallback {
    final NameAuthenticationDialog owner;
    final String idCard;
    final String realName;

    UnPerfectTipCallback(NameAuthenticationDialog dialog, String realName, String idCard) {
        owner = dialog;
        this.realName = realName;
        this.idCard = idCard;
    }

    @Override
    public void onSuccess(UnPerfectInfo result) {
        Dialog tipDialog = new UnPerfectTipDialog(owner.context, result, owner.successListener);
        tipDialog.setOnCancelListener(new ReopenOnCancelListener(this));
        tipDialog.show();
    }

    @Override
    public void onFailure() {
        if (owner.successListener != null) {
            owner.successListener.onCancel();
        }
    }
}
