package app.sdk.core.identity;

import cn.m4399.operate.stats.SdkContext;

/**
 * The account that pays.
 */
public final class Account {
    private Account() {
    }

    public static String getUserId() {
        return SdkContext.getInstance().getUser().getUid();
    }
}
