/*
 * Stand-in for the Unicom one-key login SDK's bridge callback (not served): see LoginCallback.
 */
package com.unicom.xiaowo.account.shield;

public class LoginTokenCallback extends LoginCallback {
    public LoginTokenCallback(UniAccountHelper helper, ResultListener listener) {
        super(helper, listener);
    }
}
