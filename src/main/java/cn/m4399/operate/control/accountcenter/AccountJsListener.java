package cn.m4399.operate.control.accountcenter;

/**
 * Told by AccountJsHandler when an account page came back as an error answer.
 */
public interface AccountJsListener {
    /**
     * AccountJsHandler calls both methods on the main thread.
     */
    void onResponseError(String message);

    void onException(String exception);
}
