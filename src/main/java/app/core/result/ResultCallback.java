package app.core.result;

public interface ResultCallback {
    void onResult(OperateResult result);
}
