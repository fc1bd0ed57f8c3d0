package cn.m4399.operate.core;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.stats.AccountStore;
import cn.m4399.operate.stats.SdkContext;

/**
 * The cached data (JSON) of the logged-in user; saving it also records its username on this
 * device.
 */
public class UserStore {
    private static final UserStore INSTANCE = new UserStore();

    public static UserStore getInstance() {
        return INSTANCE;
    }

    public void save(String data) {
        // The cache is written first, so it is saved even when the data is not JSON or has no
        // USER_NAME; in that case only the username record is skipped.
        SdkContext.getInstance().putString("user_cache", data);
        try {
            AccountStore.getInstance().add(new JSONObject(data).getString("USER_NAME"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        // Clearing stores an empty string rather than removing the key.
        SdkContext.getInstance().putString("user_cache", "");
    }
}
