package cn.m4399.operate.login.onekey.core;

/**
 * The one-key login's log, under its SDK's name; it hands on to the SDK's log.
 */
public class Logger {
    /**
     * Until init runs, the prefix is "[]" and debug and verbose lines are dropped.
     */
    private static String name = "";
    private static boolean debuggable;

    public static void init(String sdkName, boolean debug) {
        name = sdkName;
        debuggable = debug;
    }

    /**
     * debug and verbose pass only when init turned debugging on; info, warn and error always pass.
     */
    public static void debug(String format, Object... args) {
        if (debuggable) {
            // The name is part of the format string, so a % in it is read as a format specifier.
            cn.m4399.recharge.utils.common.Logger.debug("[" + name + "] " + format, args);
        }
    }

    public static void verbose(String format, Object... args) {
        if (debuggable) {
            cn.m4399.recharge.utils.common.Logger.verbose("[" + name + "] " + format, args);
        }
    }

    public static void info(String format, Object... args) {
        cn.m4399.recharge.utils.common.Logger.info("[" + name + "] " + format, args);
    }

    public static void warn(String format, Object... args) {
        cn.m4399.recharge.utils.common.Logger.warn("[" + name + "] " + format, args);
    }

    public static void error(String format, Object... args) {
        cn.m4399.recharge.utils.common.Logger.error("[" + name + "] " + format, args);
    }
}
