/*
 * Stand-in for the temp-account SDK's callback (see TempUserManager).
 */
package com.ssjjsy.tempaccount;

public interface OnGetTempUserCallBack {
    void a(TempUser user);

    void onCancel();

    void a(int errorCode, String message);
}
