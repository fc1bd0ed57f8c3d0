/*
 * Holds the one-key-login client settings parsed from a server reply. isSuccess accepts only HTTP
 * 200 with code 100 and a non-null "result". parseResponse then decrypts the "config" string and
 * copies an appId, a secret and an API address for the "tianyi" entries and for the default
 * entries into six fields. The class is Serializable so the whole object can be stored and read
 * back. isComplete reports whether all six fields hold text, and toString leaves the secret values
 * out.
 */
package cn.m4399.operate.onekey;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;
import java.net.HttpURLConnection;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.login.onekey.core.http.ResponseParser;

/**
 * Parse config from the server response, and save as persistence data.
 */
public class ClientConfig implements ResponseParser, Serializable {

    @Override
    public boolean isSuccess(int statusCode, JSONObject result) {
        // All three conditions must hold. A missing or JSON-null "result" fails even when the code
        // is 100.
        return statusCode == HttpURLConnection.HTTP_OK
                && result.optInt("code") == 100
                && !result.isNull("result");
    }

    @Override
    public void parseResponse(JSONObject result) {
        try {
            // decryptConfig returns "{}" on any failure. The parse below then succeeds, but the
            // fields stay as they were (null on a new object), and isComplete reports that.
            String configData = decryptConfig(result.optString("config"));
            JSONObject config = new JSONObject(configData);
            JSONObject appConfig = config.optJSONObject("app");
            // Each section is optional. A missing section leaves its fields untouched rather than
            // clearing them.
            if (null != appConfig) {
                JSONObject telecomConfig = appConfig.optJSONObject("tianyi");
                if (null != telecomConfig) {
                    keyTelecom = telecomConfig.optString("appId");
                    secretTelecom = telecomConfig.optString("secret");
                }

                JSONObject defaultConfig = appConfig.optJSONObject("");
                if (null != defaultConfig) {
                    keyDefault = defaultConfig.optString("appId");
                    secretDefault = defaultConfig.optString("secret");
                }
            }

            JSONObject apiConfig = config.optJSONObject("api");
            if (null != apiConfig) {
                // optString gives an empty string when the key is absent, which isComplete counts
                // as missing.
                apiTelecom = apiConfig.optString("tianyi");
                apiDefault = apiConfig.optString("");
            }

        } catch (JSONException e) {
            // This is reached only when the decrypted text is not a JSON object; the fields then
            // keep their previous values.
            e.printStackTrace();
        }
    }

    /**
     * Decrypts the DES encrypted base64 config, gives "{}" on failure.
     */
    private String decryptConfig(String cipher) {
        String res;
        try {
            // Backslashes are stripped before Base64 decoding, so an escaped "a\/b" becomes "a/b".
            String configString = cipher.replaceAll("\\\\", "");
            DESKeySpec dks;
            dks = new DESKeySpec("".getBytes("utf-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);

            // PKCS5 padding is removed after decryption. A wrong key or corrupted input throws,
            // and the catch below turns that into "{}".
            Cipher cipherKey = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(ZERO_IV);
            cipherKey.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // The text is Base64-decoded with NO_WRAP, so the input is expected to have no line
            // breaks.
            res = new String(cipherKey.doFinal(Base64.decode(configString.getBytes("utf-8"), Base64.NO_WRAP)), "utf-8");
        } catch (Exception e) {
            res = "{}";
            e.printStackTrace();
        }
        return res;
    }


    /**
     * The *Telecom fields come from the "tianyi" entries and the *Default fields from the other
     * entries. All six stay null until parseResponse finds them.
     */
    private String keyTelecom;
    private String secretTelecom;
    private String apiTelecom;
    private String keyDefault;
    private String secretDefault;
    private String apiDefault;
    // DES/CBC takes an IV of one 8-byte block
    private final static byte[] ZERO_IV = new byte[8];

    public String getSecretDefault() {
        return secretDefault;
    }

    public String getApiDefault() {
        return apiDefault;
    }

    public String getApiTelecom() {
        return apiTelecom;
    }

    public String getKeyTelecom() {
        return keyTelecom;
    }

    public String getKeyDefault() {
        return keyDefault;
    }

    public String getSecretTelecom() {
        return secretTelecom;
    }

    /**
     * Null and empty strings both count as missing. ConfigManager refuses to keep or use a config
     * for which this is false.
     */
    boolean isComplete() {
        return !TextUtils.isEmpty(keyTelecom)
                && !TextUtils.isEmpty(secretTelecom)
                && !TextUtils.isEmpty(apiTelecom)
                && !TextUtils.isEmpty(keyDefault)
                && !TextUtils.isEmpty(secretDefault)
                && !TextUtils.isEmpty(apiDefault);
    }

    @NonNull
    @Override
    public String toString() {
        // Secrets are masked, this text is written to the log
        return "ClientConfig{" +
                "keyTelecom='" + keyTelecom + '\'' +
                ", secretTelecom='***'" +
                ", apiTelecom='" + apiTelecom +
                keyDefault +
                "***" +
                apiDefault +
                '\'' +
                '}';
    }
}
