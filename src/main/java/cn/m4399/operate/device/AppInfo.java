package cn.m4399.operate.device;

/**
 * An app installed on the device; as text, its package name.
 */
public class AppInfo {
    private final String appName;
    private final String packageName;

    public AppInfo(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Only the package name appears as text, so logged or joined lists show package names, not app
     * names.
     */
    @Override
    public String toString() {
        return packageName;
    }
}
