/*
 * Holds process-wide SDK state in static fields. init copies the application context and debug
 * flag out of an Options made by OptionsBuilder, then sets up Logger; getAppContext, isDebuggable
 * and getString read those fields afterwards. Until init has run, getAppContext returns null and
 * getString returns a fixed English message instead of looking up the resource.
 */
package cn.m4399.operate.login.onekey.core;

import android.content.Context;
import android.support.annotation.NonNull;

public class OperateSdk {
    /**
     * Set only by init and null before it, which getString checks for.
     */
    private static Context appContext;
    private static boolean debuggable;

    public static void init(Options options) {
        appContext = options.appContext;
        debuggable = options.debuggable;

        Logger.init(options.sdkName, debuggable);
    }

    /**
     * Only OptionsBuilder calls the private constructor. build returns the same instance each
     * time, so setter calls made after build still change that object.
     */
    public static class Options {
        final Context appContext;
        String sdkName;
        String appId;
        boolean debuggable;

        @NonNull
        @Override
        public String toString() {
            return "Options{"
                    + "mAppId='" + appId + '\''
                    + ", mSdkName='" + sdkName + '\''
                    + ", mDebuggable=" + debuggable + '}';
        }

        private Options(Context context) {
            // Keeps the application context rather than the context passed in, so an Activity
            // given here does not end up in the static field.
            appContext = context.getApplicationContext();
            debuggable = false;
        }

        public static class OptionsBuilder {
            final Options options;

            public OptionsBuilder(Context context) {
                options = new Options(context);
            }

            public OptionsBuilder setAppId(String appId) {
                options.appId = appId;
                return this;
            }

            public OptionsBuilder setSdkName(String name) {
                options.sdkName = name;
                return this;
            }

            public OptionsBuilder setDebuggable(boolean debug) {
                options.debuggable = debug;
                return this;
            }

            public Options build() {
                return options;
            }
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    static boolean isBypassed() {
        return false;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Formats through Context.getString, so args fill the format specifiers of the resource.
     */
    public static String getString(int resId, Object... args) {
        return null != getAppContext()
                ? getAppContext().getString(resId, args)
                : "Unknown error, and app context not inited";
    }
}
