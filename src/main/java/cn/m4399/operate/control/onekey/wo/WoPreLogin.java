/*
 * Keeps the last phone-lookup answer from the account helper, parsed into a PreLoginResult, as
 * shared state for the login flow. preLogin always makes a lookup after setting the helper's
 * timeouts, and reports the code and message. fetchLoginPhone makes a new lookup only when the
 * cached answer is missing or invalid. getAccessCode and getPhoneNo return "" before any answer,
 * but buildPreLoginStatus needs one to exist.
 */
package cn.m4399.operate.control.onekey.wo;

import cn.m4399.operate.control.onekey.api.OnResultListener;
import cn.m4399.operate.control.onekey.api.PreLoginStatus;
import cn.m4399.operate.login.onekey.core.Callback;
import cn.m4399.operate.login.onekey.core.Logger;
import cn.m4399.operate.login.onekey.core.OperateSdk;
import cn.m4399.operate.login.onekey.core.Result;

import com.unicom.xiaowo.account.shield.ResultListener;

class WoPreLogin {
    /**
     * Overwritten by both lookup callbacks, including on failure, so a failed answer replaces an
     * earlier valid one.
     */
    private PreLoginResult preLoginInfo;

    private boolean isPreLoginValid() {
        return preLoginInfo != null && preLoginInfo.isValid();
    }

    String getAccessCode() {
        return preLoginInfo != null ? preLoginInfo.accessCode : "";
    }

    PreLoginStatus buildPreLoginStatus() {
        // Dereferences preLoginInfo directly, so it may only be called after a lookup has
        // answered.
        return new PreLoginStatus(preLoginInfo.code,
                preLoginInfo.detail,
                preLoginInfo.accessCode);
    }

    void preLogin(final OnResultListener listener) {
        // Sets all three helper timeouts to 10000 before the lookup.
        WoLoginProvider.getAccountHelper().setTimeout(10000, 10000, 10000);
        WoLoginProvider.getAccountHelper().getLoginPhone(
                OperateSdk.getAppContext(),
                new ResultListener() {
                    @Override
                    public void onResult(String requestData) {
                        preLoginInfo = PreLoginResult.parse(requestData);
                        Logger.debug("====== 1.2 Pre-Login XiaoWo SDK: %s", isPreLoginValid());
                        Logger.verbose("****** 1.2 Pre-Login XiaoWo SDK: %s", requestData);
                        // Only the code and message reach the listener; the access code and phone
                        // number stay in the cache.
                        listener.onResult(preLoginInfo.code, preLoginInfo.message);
                    }
                });
    }

    void fetchLoginPhone(final Callback<PreLoginResult> callback) {
        // A valid cached result answers at once with Result.SUCCESS and makes no new request.
        if (isPreLoginValid()) {
            Logger.info("====== 2.1.0 Wo SDK use current preLogin state");
            callback.onResult(new Result<PreLoginResult>(Result.SUCCESS));
        } else {
            WoLoginProvider.getAccountHelper().getLoginPhone(
                    OperateSdk.getAppContext(),
                    new ResultListener() {
                        @Override
                        public void onResult(String requestData) {
                            preLoginInfo = PreLoginResult.parse(requestData);
                            Logger.debug("====== 2.1.1 Wo SDK preLogin: %s", isPreLoginValid());
                            Logger.verbose("****** 2.1.1 Wo SDK preLogin: %s", requestData);
                            // The success flag is isValid(), not the code, so a parsed answer
                            // counts as success only when the result itself reports valid.
                            callback.onResult(new Result<PreLoginResult>(preLoginInfo.code,
                                    preLoginInfo.isValid(),
                                    preLoginInfo.message));
                        }
                    });
        }
    }

    String getPhoneNo() {
        // Before the first answer, null is turned into "" rather than returned.
        if (preLoginInfo != null) {
            return preLoginInfo.phoneNo;
        }
        return "";
    }
}
