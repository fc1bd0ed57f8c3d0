package app.core.sdk;

import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.ActivityChecker;

/**
 * Whether the SDK is ready for its pages: set up with its config and a user logged in.
 */
public final class InitInfo {
    private static final InitInfo INSTANCE = new InitInfo();

    public static InitInfo getInstance() {
        return INSTANCE;
    }

    public boolean isReady() {
        return !ActivityChecker.isSdkConfigMissing() && SdkContext.getInstance().isLoggedIn();
    }
}
