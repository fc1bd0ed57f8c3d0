/*
 * Stand-in for the listener type inside the Unicom one-key login SDK (not served).
 */
package com.unicom.xiaowo.login;

public interface ResultListener {
    void onResult(String result);
}
