package app.core.result;

import org.json.JSONObject;

/**
 * The outcome of an SDK operation: a code, whether it succeeded, and a message.
 */
public class OperateResult {
    private final int code;
    private final boolean success;
    private final String message;
    private final JSONObject data;

    public OperateResult(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    /** With the answer's data, as a page request gives it. */
    public OperateResult(int code, boolean success, String message, JSONObject data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return "OperateResult{code=" + code + ", success=" + success + ", message='" + message + "'}";
    }
}
