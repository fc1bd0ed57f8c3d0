package cn.m4399.operate.login.onekey.core;

import android.support.annotation.NonNull;

/**
 * Code, success flag, message and data of one step; a message given as a string resource id is
 * resolved at once.
 */
public class Result<T> {
    /**
     * Code 0, success true, no data; one instance is shared by every caller.
     */
    public static final Result<Object> SUCCESS = new Result<>(0L, true, "success");

    private final long code;
    private final boolean success;
    private final String message;
    private final T data;

    public Result(long code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public Result(long code, boolean success, String message) {
        this(code, success, message, null);
    }

    /**
     * The id is resolved through OperateSdk while the result is built, so that must already work.
     */
    public Result(long code, boolean success, int messageId, T data) {
        this(code, success, OperateSdk.getString(messageId), data);
    }

    public Result(long code, boolean success, int messageId) {
        this(code, success, messageId, null);
    }

    /**
     * The code, flag and message of another result, without its data.
     */
    public Result(Result<?> other) {
        // Passes a failure on under another type, such as Result<CtPreLoginStatus> to
        // Result<String>; the data is dropped because its type differs.
        this(other.code, other.success, other.message, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @NonNull
    @Override
    public String toString() {
        // Includes the data, so logging a result also logs its data, such as a token.
        return "Result{code=" + code + ", success=" + success + ", message='" + message + "', data=" + data + '}';
    }
}
