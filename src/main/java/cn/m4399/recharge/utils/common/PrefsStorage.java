package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept on the device in one preferences file, each key under a namespace.
 */
public class PrefsStorage {
    private final SharedPreferences prefs;
    private final String namespace;

    public PrefsStorage(Context context, String file, String namespace) {
        // MODE_PRIVATE: only this app can read the file.
        this.prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        this.namespace = namespace;
    }

    public void put(String key, String value) {
        // The stored key is namespace.key, e.g. "user.token". apply writes to disk in the
        // background, and a get straight after already sees the value.
        prefs.edit().putString(namespace + "." + key, value).apply();
    }

    public String get(String key, String defValue) {
        return prefs.getString(namespace + "." + key, defValue);
    }
}
