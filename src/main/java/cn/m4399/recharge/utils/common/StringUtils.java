package cn.m4399.recharge.utils.common;

public class StringUtils {
    /**
     * Null or length 0 is empty. Blank text such as " " is not.
     */
    public static boolean isEmpty(CharSequence s) {
        return NetworkUtils.isEmpty(s);
    }
}
