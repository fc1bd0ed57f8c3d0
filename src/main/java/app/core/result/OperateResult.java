package app.core.result;

/**
 * The outcome of an SDK operation: a code, whether it succeeded, and a message.
 */
public class OperateResult {
    private final int code;
    private final boolean success;
    private final String message;

    public OperateResult(int code, boolean success, String message) {
        this.code = code;
        this.success = success;
        this.message = message;
    }

    @Override
    public String toString() {
        return "OperateResult{code=" + code + ", success=" + success + ", message='" + message + "'}";
    }
}
