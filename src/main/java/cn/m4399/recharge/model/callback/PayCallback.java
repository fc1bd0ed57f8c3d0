package cn.m4399.recharge.model.callback;

/**
 * PayResultListener under the name the plain web page uses, with its cancel as onCancel.
 */
public interface PayCallback extends PayResultListener {
    /**
     * Lets a page call onCancel and still reach PayResultListener's onCancelled.
     */
    default void onCancel() {
        onCancelled();
    }
}
