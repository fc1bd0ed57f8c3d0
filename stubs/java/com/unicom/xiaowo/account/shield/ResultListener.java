/*
 * Stand-in for the Unicom one-key login SDK's listener (not served): receives the SDK's JSON answer.
 */
package com.unicom.xiaowo.account.shield;

public interface ResultListener {
    void onResult(String result);
}
