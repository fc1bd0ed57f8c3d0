/*
 * Handles AccountValidator's result for a login started by AccountCallback. On success it marks
 * the session, shows the activation or VIP prompt, notifies the observer and reports code 16
 * through AccountCallback.loginListener. On failure it starts an AuthorizeTask behind a loading
 * dialog when the URL contains authorize.do, and otherwise reports 19 or 25. Both paths clear
 * loginInProgress on the owning AccountCallback.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;

import cn.m4399.operate.User;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.ResourceUtils;

// 运营的登录跳转页逻辑
class LoginResultHandler implements AccountValidator.ValidateListener {
    final Context context;
    final AccountCallback accountCallback;

    LoginResultHandler(AccountCallback accountCallback, Context context) {
        this.accountCallback = accountCallback;
        this.context = context;
    }

    @Override
    public void onValidated(User user) {
        AccountCenterManager.setPendingLogout(true);

        // Activation takes precedence; the VIP notice appears only for VIP state 2.
        if (!user.isActivated()) {
            AccountCenter.showActivation(context);
        } else if (user.getVipState() == 2) {
            AccountCenter.showVipNotice(context);
        }

        SdkContext.getInstance().getStateObserver().onLogin();

        AccountCallback.loginListener.onLoginFinished(true,
                16, user);
        // Clearing the flag lets AccountCallback.login accept the next attempt.
        accountCallback.loginInProgress = false;
    }

    @Override
    public void onValidateFailed(int code, final String loginUrl,
                                 final String backupUrl) {
        if (loginUrl != null) {
            // Checks run in order, so a URL containing both authorize.do and false goes to the
            // authorize branch. A URL containing false reports 19 with a null user, and any other
            // URL, or a null one, reports 25 with an empty User.
            if (loginUrl.contains("authorize.do")) {
                final FtnnProgressDialog progressDialog =
                        FtnnProgressDialog.show(context,
                                ResourceUtils.getString("m4399_ope_loading_page"));

                // No listener call happens here; this handler is passed to the task together with
                // the dialog and both URLs.
                ThreadHelper.execute(new AuthorizeTask(
                        this, progressDialog, loginUrl, backupUrl));
            } else if (loginUrl.contains("false")) {
                AccountCallback.loginListener.onLoginFinished(false,
                        19, null);
            } else {
                AccountCallback.loginListener.onLoginFinished(false,
                        25, new User());
            }
        } else {
            AccountCallback.loginListener.onLoginFinished(false,
                    25, new User());
        }

        accountCallback.loginInProgress = false;
    }
}
