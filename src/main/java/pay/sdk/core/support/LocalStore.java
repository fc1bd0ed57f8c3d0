package pay.sdk.core.support;

import android.content.Context;
import android.content.SharedPreferences;

import app.identity.AppContext;

/**
 * What the recharge keeps on the device: whether the user has been shown the channel protocol,
 * and the phone last used for an SMS pay.
 */
public final class LocalStore {
    private LocalStore() {
    }

    /** Notes that the channel page, with its protocol, has been shown. */
    public static void update() {
        // The flag is only ever set to true here; nothing in this class clears it.
        prefs().edit()
                .putBoolean("protocol_confirmed", true).apply();
    }

    public static String lastPhone() {
        // Returns null if no phone has been saved.
        return prefs().getString("last_phone", null);
    }

    public static void saveLastPhone(String phone) {
        prefs().edit().putString("last_phone", phone).apply();
    }

    public static boolean isProtocolConfirmed() {
        return prefs()
                .getBoolean("protocol_confirmed", false);
    }

    private static SharedPreferences prefs() {
        // ChannelStore shares this file, so keys must not clash with its "channel_<uid>" ones.
        return AppContext.getContext().getSharedPreferences("rec_sdk", Context.MODE_PRIVATE);
    }
}
