package cn.m4399.operate.core;

import android.text.TextUtils;

import cn.m4399.operate.stats.AccountStore;

/**
 * Reads the usernames that AccountStore records on this device, including those added by
 * UserStore.save.
 */
public class UsernameRecord {
    private static final UsernameRecord INSTANCE = new UsernameRecord();

    public static UsernameRecord getInstance() {
        return INSTANCE;
    }

    /** The usernames used on this device, comma-separated. */
    public String getNames() {
        // An empty store gives an empty string.
        return TextUtils.join(",", AccountStore.getInstance().getAccounts());
    }
}
