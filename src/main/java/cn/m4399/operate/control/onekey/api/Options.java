package cn.m4399.operate.control.onekey.api;

import android.content.Context;

/**
 * What the caller hands to the one-key SDK's init.
 */
public class Options {
    private final Context appContext;
    private final boolean debuggable;

    /**
     * OneKeyLogin.init passes its caller's context here unchanged, along with the debug flag.
     */
    public Options(Context appContext, boolean debuggable) {
        this.appContext = appContext;
        this.debuggable = debuggable;
    }

    public Context appContext() {
        return appContext;
    }

    public boolean debuggable() {
        return debuggable;
    }
}
