package cn.m4399.operate.control.onekey.api;

import android.support.annotation.NonNull;

/**
 * State of the last pre-login: code 0 when a one-key login can start.
 */
public class PreLoginStatus {
    public final long code;
    public final String detail;
    public final String message;

    /**
     * All fields are final, so a later pre-login produces a new status instead of changing this
     * one.
     */
    public PreLoginStatus(long code, String detail, String message) {
        this.code = code;
        this.detail = detail;
        this.message = message;
    }

    @NonNull
    @Override
    public String toString() {
        return "PreLoginStatus{code=" + code + ", detail='" + detail + "', message='" + message + "'}";
    }
}
