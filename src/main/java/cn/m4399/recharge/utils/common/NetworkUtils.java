package cn.m4399.recharge.utils.common;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * String helpers of the request code: emptiness, regular expressions and number parsing.
 */
public class NetworkUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Pattern.matches needs the whole of s to match, not just a part. A null s is false.
     */
    public static boolean matches(String regex, CharSequence s) {
        return s != null && Pattern.matches(regex, s);
    }

    public static boolean matchesRegex(String regex, CharSequence s) {
        return matches(regex, s);
    }

    /**
     * regex is a regular expression, so its special characters need escaping. A null s gives "",
     * never null.
     */
    public static String removeMatches(String regex, String s) {
        return s == null ? "" : s.replaceAll(regex, "");
    }

    public static String removeByRegex(String regex, String s) {
        return removeMatches(regex, s);
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    public static boolean containsParam(String s, String part) {
        return contains(s, part);
    }

    /**
     * Null, blank, non-numeric or out-of-int-range text gives fallback. trim on null throws
     * NullPointerException, which is caught along with NumberFormatException.
     */
    public static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public static int toInt(String s, int fallback) {
        return parseInt(s, fallback);
    }

    /** The MD5 of s as 32 lower-case hex digits. */
    public static String hash(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // %032x keeps the leading zeros that BigInteger's hex drops, so a digest starting with
            // byte 0x0f still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The length with each CJK character counted twice. */
    public static int getWeightedLength(String s) {
        int length = 0;
        for (int i = 0; s != null && i < s.length(); i++) {
            char c = s.charAt(i);
            // Only U+4E00 to U+9FA5 counts double, so "ab中" is 4. A null s is 0.
            length += c >= '\u4e00' && c <= '\u9fa5' ? 2 : 1;
        }
        return length;
    }

    public static int getLength(String s) {
        return getWeightedLength(s);
    }
}
