package cn.m4399.recharge.utils.common;

import android.util.Log;

/**
 * The SDK's log, under the tag "m4399". A message with arguments is a String.format pattern.
 */
public class Logger {
    private static final String TAG = "m4399";

    /**
     * A message without arguments is used as it is, so a literal % in it needs no escaping. A null
     * message prints as "null".
     */
    private static String text(Object msg, Object... args) {
        String s = String.valueOf(msg);
        return args == null || args.length == 0 ? s : String.format(s, args);
    }

    public static void debug(Object msg, Object... args) {
        Log.d(TAG, text(msg, args));
    }

    /**
     * d, debugf, debugFormat, log, logf and logFormat all hand on to debug and format alike.
     */
    public static void d(Object msg, Object... args) {
        debug(msg, args);
    }

    public static void debugf(String format, Object... args) {
        debug(format, args);
    }

    public static void debugFormat(String format, Object... args) {
        debug(format, args);
    }

    public static void log(Object msg, Object... args) {
        debug(msg, args);
    }

    public static void logf(String format, Object... args) {
        debug(format, args);
    }

    public static void logFormat(String format, Object... args) {
        debug(format, args);
    }

    /**
     * ASSERT is Android's highest log priority, above error.
     */
    public static void logAlways(Object msg, Object... args) {
        Log.println(Log.ASSERT, TAG, text(msg, args));
    }

    public static void verbose(Object msg, Object... args) {
        Log.v(TAG, text(msg, args));
    }

    public static void info(Object msg, Object... args) {
        Log.i(TAG, text(msg, args));
    }

    public static void i(Object msg, Object... args) {
        info(msg, args);
    }

    public static void warn(Object msg, Object... args) {
        Log.w(TAG, text(msg, args));
    }

    public static void w(Object msg, Object... args) {
        warn(msg, args);
    }

    public static void error(Object msg, Object... args) {
        Log.e(TAG, text(msg, args));
    }
}
