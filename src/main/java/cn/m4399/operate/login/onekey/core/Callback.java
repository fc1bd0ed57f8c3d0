package cn.m4399.operate.login.onekey.core;

/**
 * Check isSuccess before reading the data; failed results carry none.
 */
public interface Callback<T> {
    void onResult(Result<T> result);
}
