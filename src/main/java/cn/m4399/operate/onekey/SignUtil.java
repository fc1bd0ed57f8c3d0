/*
 * Builds request signatures. sign concatenates its arguments in order, hashes the bytes in the
 * default charset, and md5Hex writes the digest as lowercase hex, two digits per byte.
 * getPackageName reads the app context from OperateSdk, so the SDK must be initialized first.
 */
package cn.m4399.operate.onekey;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import cn.m4399.operate.login.onekey.core.OperateSdk;

public class SignUtil {

    public static String sign(final String... objects) {
        StringBuilder signMsg = new StringBuilder();
        // Arguments are joined without a separator, so sign("a", "b") equals sign("ab"). A null
        // argument is appended as "null".
        for (String o : objects) {
            signMsg.append(o);
        }
        signMsg.append("");
        return md5Hex(signMsg.toString().getBytes());
    }

     static String emptyValue() {
            return "";
         }

    public static String getPackageName() {
        return OperateSdk.getAppContext().getPackageName();
    }

    private static String md5Hex(byte[] code2Bytes) {
        String mess2sign = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] digesta = digest.digest(code2Bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digesta) {
                int v = b;
                // Masking maps the signed byte to 0–255: byte -1 becomes 255, "ff", and 10 is
                // padded to "0a".
                v = v & 0xFF;
                if (v < 16) {
                    hex.append(0);
                }
                hex.append(Integer.toHexString(v));
            }
            mess2sign = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return mess2sign;
    }
}
