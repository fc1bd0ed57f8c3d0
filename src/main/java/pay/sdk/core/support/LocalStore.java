package pay.sdk.core.support;

import android.content.Context;

import app.identity.AppContext;

/**
 * What the recharge keeps on the device: whether the user has been shown the channel protocol.
 */
public final class LocalStore {
    private LocalStore() {
    }

    /** Notes that the channel page, with its protocol, has been shown. */
    public static void update() {
        AppContext.getContext().getSharedPreferences("rec_sdk", Context.MODE_PRIVATE).edit()
                .putBoolean("protocol_confirmed", true).apply();
    }

    public static boolean isProtocolConfirmed() {
        return AppContext.getContext().getSharedPreferences("rec_sdk", Context.MODE_PRIVATE)
                .getBoolean("protocol_confirmed", false);
    }
}
