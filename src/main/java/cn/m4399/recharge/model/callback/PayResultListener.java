package cn.m4399.recharge.model.callback;

/**
 * What a pay web page ends in: a result code, the result url to ask the pay server about, or a
 * cancel.
 */
public interface PayResultListener {
    void onResult(int code, String message);

    /**
     * Given instead of a code when the end of the pay has to be asked of the pay server.
     */
    void onResultUrl(String url);

    void onCancelled();
}
