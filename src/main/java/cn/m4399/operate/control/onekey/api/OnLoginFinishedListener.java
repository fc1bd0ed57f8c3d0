package cn.m4399.operate.control.onekey.api;

import cn.m4399.operate.onekey.UserLoginResult;

/**
 * Receives the end of a one-key login: code 0 with the user, or an error code and a null user.
 */
public interface OnLoginFinishedListener {
    /**
     * Finisher branches on the user first and reads the code only when the user is null.
     */
    void onLoginFinished(long code, String message, UserLoginResult user);
}
