package cn.m4399.operate.stats;

/**
 * Counts the SDK's numbered events (an entry opened, a button pressed...).
 */
public class EventStats {
    public static void reportEvent(int code) {
        EventLogger.log(String.valueOf(code), null);
    }
}
