package cn.m4399.operate.verify;

/**
 * A verification step that talks to the server and can be stopped while it waits.
 */
public interface VerifyPresenter {
    /**
     * May be called while a request is still waiting.
     */
    void cancel();
}
