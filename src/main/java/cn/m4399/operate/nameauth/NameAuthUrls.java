package cn.m4399.operate.nameauth;

import cn.m4399.operate.stats.ApiUrls;

/**
 * The name-auth text request (the real-name form's texts and the tip windows, by key).
 */
public final class NameAuthUrls {
    /**
     * Built from BASE, so the operate.api.base property moves it too.
     */
    public static final String NAME_AUTH_TEXT = ApiUrls.BASE + "/nameauth/window";

    private NameAuthUrls() {
    }
}
