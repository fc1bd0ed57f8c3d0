package cn.m4399.operate.stats;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * The usernames that have logged in on this device, newest first.
 */
public class AccountStore {
    private static final AccountStore INSTANCE = new AccountStore();

    public static AccountStore getInstance() {
        return INSTANCE;
    }

    public AccountStore init(Context context) {
        // Sets up SdkContext, which getAccounts and add read and write.
        SdkContext.getInstance().init(context);
        return this;
    }

    public String[] getAccounts() {
        String names = SdkContext.getInstance().getString("usernames", "");
        // Stored as one comma-joined string, so a username that contains a comma reads back as two
        // names.
        return TextUtils.isEmpty(names) ? new String[0] : names.split(",");
    }

    public boolean isValid(String username) {
        return !TextUtils.isEmpty(username) && Arrays.asList(getAccounts()).contains(username);
    }

    /** Puts username first in the list. */
    public void add(String username) {
        // With "b,a" stored, add("a") writes "a,b": the name moves to the front and is never
        // stored twice.
        StringBuilder names = new StringBuilder(username);
        for (String name : getAccounts()) {
            if (!name.equals(username)) {
                names.append(',').append(name);
            }
        }
        SdkContext.getInstance().putString("usernames", names.toString());
    }
}
