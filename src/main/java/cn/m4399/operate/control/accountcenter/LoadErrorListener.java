package cn.m4399.operate.control.accountcenter;

/**
 * Told when the login page reports an error of its own.
 */
public interface LoadErrorListener {
    /**
     * The description is passed on as the page gave it.
     */
    void onLoadError(String description);
}
