/*
 * Tracks the CtAuth pre-login result in one mutable status, which each SDK callback replaces with
 * a status parsed from its JSON reply. preLogin reports the raw code and message to a listener.
 * checkPreLogin reuses a status that is still valid and requests again only otherwise.
 * resetPreLogin drops the status at once, then refreshes it without notifying anyone.
 * getPreLoginStatus snapshots the current code and operator type.
 */
package cn.m4399.operate.login.onekey.ct;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.m4399.operate.login.onekey.core.Callback;
import cn.m4399.operate.login.onekey.core.Logger;
import cn.m4399.operate.login.onekey.core.Result;
import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;

class CtPreLoginManager {
    /**
     * Starts as the default, unparsed status, which is never valid; each callback replaces it
     * rather than changing it.
     */
    private CtPreLoginStatus status = new CtPreLoginStatus();

    private boolean isStatusValid() {
        return status.isValid();
    }

    void resetPreLogin() {
        // Clearing first means a checkPreLogin that runs before the new reply arrives requests
        // again instead of reusing the old status.
        status = new CtPreLoginStatus();
        CtAuth.getInstance()
                .requestPreLogin(
                        null,
                        new ResultListener() {
                            @Override
                            public void onResult(String result) {
                                status = CtPreLoginStatus.parse(result);
                                Logger.debug("====== 3.4: reset Ct SDK pre-login status: %s", status.isValid());
                                Logger.verbose("====== 3.4: reset Ct SDK pre-login status: %s", status);
                            }
                        });
    }

    void preLogin(final OnResultListener listener) {
        CtAuth.getInstance()
                .requestPreLogin(
                        null,
                        new ResultListener() {
                            @Override
                            public void onResult(String result) {
                                status = CtPreLoginStatus.parse(result);
                                Logger.debug("====== 1.2 Pre-Login Ct SDK: %s", isStatusValid());
                                Logger.verbose("****** 1.2 Pre-Login Ct SDK: %s", result);
                                // Forwards the code even when the status is invalid, so an expired
                                // reply with code 0 still reports 0 here.
                                listener.onResult(status.code, status.getDisplayMessage());
                            }
                        });
    }

    void checkPreLogin(final Callback<CtPreLoginStatus> callback) {
        if (isStatusValid()) {
            Logger.info("====== 2.1.0 Ct SDK use current preLogin state");
            // The reuse path reports only Result.SUCCESS, with no status object or message.
            callback.onResult(new Result<CtPreLoginStatus>(Result.SUCCESS));
        } else {
            CtAuth.getInstance()
                    .requestPreLogin(
                            null,
                            new ResultListener() {
                                @Override
                                public void onResult(String result) {
                                    status = CtPreLoginStatus.parse(result);
                                    Logger.debug("====== 2.1.1 Ct SDK preLogin: %s", isStatusValid());
                                    Logger.verbose("****** 2.1.1 Ct SDK preLogin: %s", result);
                                    callback.onResult(
                                            new Result<CtPreLoginStatus>(
                                                    status.code,
                                                    isStatusValid(),
                                                    status.getDisplayMessage()));
                                }
                            });
        }
    }

    public PreLoginStatus getPreLoginStatus() {
        // The message is left empty, and operatorType stays null until a reply with a data object
        // has been parsed.
        return new PreLoginStatus(status.code, status.operatorType, "");
    }
}
