/*
 * Reopens the form when the tip dialog shown by UnPerfectTipCallback is cancelled, building a new
 * NameAuthenticationDialog preset with the entered name and ID. The new dialog is stored in
 * retryDialog, and no dialog is opened while that one is still showing. Since mandatory carries
 * over, cancelling the new dialog repeats the cycle.
 */
package cn.m4399.operate.ui.widget;

import android.content.DialogInterface;

class ReopenOnCancelListener implements DialogInterface.OnCancelListener {
    final UnPerfectTipCallback callback;

    ReopenOnCancelListener(UnPerfectTipCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback.owner.context != null && (callback.owner.retryDialog == null || !callback.owner.retryDialog.isShowing())) {
            UnPerfectTipCallback c = callback;
            c.owner.retryDialog = new NameAuthenticationDialog(c.owner.context, c.owner.mandatory, c.owner.successListener, c.realName, c.idCard, c.owner.authTexts);
            callback.owner.retryDialog.show();
        }
    }
}
