package cn.m4399.common.permission;

public interface PermissionCallback {
    void onGranted();

    void onDenied();

    default void onRationale() {
        onDenied();
    }
}
