package cn.m4399.operate.nameauth;

/**
 * The name-auth text request (the real-name form's texts and the tip windows, by key).
 */
public final class NameAuthUrls {
    public static final String NAME_AUTH_TEXT = System.getProperty("operate.nameauth.text",
            "https://m.operate-platform.example/openapi/nameauth/window");

    private NameAuthUrls() {
    }
}
