package cn.m4399.operate.control.onekey.api;

/**
 * Receives the code and message of an init or pre-login call; code 0 is success.
 */
public interface OnResultListener {
    /**
     * WoLoginProvider.init answers 0 with an empty message, or 3 with the generic login error.
     */
    void onResult(long code, String message);
}
