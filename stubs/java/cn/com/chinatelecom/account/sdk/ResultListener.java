/*
 * Stand-in for the Telecom one-key login SDK's listener (not served): receives its JSON answer.
 */
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {
    void onResult(String result);
}
