package pay.sdk.core.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.Iterator;

import app.identity.AppContext;
import app.sdk.core.identity.Account;
import cn.m4399.recharge.model.PayChannel;
import org.json.JSONObject;
import pay.sdk.core.RechargeSettings;

/**
 * The channels of the pay config by list position, the one chosen (-1 none), the default one, and
 * each user's last chosen channel.
 */
public final class ChannelStore {
    private static final SparseArray<PayChannel> CHANNELS = new SparseArray<PayChannel>();
    private static int selected = -1;
    private static int defaultIndex = -1;
    private static int defaultChannelId = -1;
    private static boolean protocolChecked;

    private ChannelStore() {
    }

    /** Takes the channels, the default channel and the pay status from the pay config. */
    public static void init(JSONObject config) {
        // A new config drops the earlier channels and any selection. defaultIndex is worked out
        // again below.
        CHANNELS.clear();
        selected = -1;
        JSONObject channels = config.optJSONObject("pay_channels");
        if (channels != null) {
            Iterator<String> ids = channels.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                JSONObject channel = channels.optJSONObject(id);
                if (channel != null) {
                    // The key is the list position, in the order the JSON keys iterate, not the
                    // channel id. Non-object entries are skipped without leaving a gap. A
                    // non-numeric id throws NumberFormatException.
                    CHANNELS.put(CHANNELS.size(), new PayChannel(Integer.parseInt(id), channel));
                }
            }
        }
        // The value is -1 when the config has none, and then no channel is the default.
        defaultChannelId = config.optInt("default_channel", -1);
        channelsFor(defaultChannelId);
        protocolChecked = config.optInt("protocol_checked") == 1;
        PayStatus.set(config.optJSONObject("pay_status"));
        RechargeSettings.instance().setCardCommType(config.optInt("card_comm_type") == 1);
    }

    public static SparseArray<PayChannel> channels() {
        return CHANNELS;
    }

    /** The channels, with defaultChannelId's position as the default. */
    public static SparseArray<PayChannel> channelsFor(int defaultChannelId) {
        // This resets first, so an id not in the list leaves -1. If several channels share the id,
        // the last one wins.
        defaultIndex = -1;
        for (int i = 0; i < CHANNELS.size(); i++) {
            if (CHANNELS.valueAt(i).getId() == defaultChannelId) {
                defaultIndex = i;
            }
        }
        return CHANNELS;
    }

    /** The channel with this id, or null. */
    public static PayChannel get(int id) {
        for (int i = 0; i < CHANNELS.size(); i++) {
            if (CHANNELS.valueAt(i).getId() == id) {
                return CHANNELS.valueAt(i);
            }
        }
        return null;
    }

    /**
     * This takes a list position, but it saves the channel id per user, so load still finds the
     * channel after the order changes. An unknown position is still selected, but nothing is
     * saved.
     */
    public static void select(int position) {
        selected = position;
        PayChannel channel = CHANNELS.get(position);
        if (channel != null) {
            prefs().edit().putInt("channel_" + Account.getUserId(), channel.getId()).apply();
        }
    }

    public static int selected() {
        return selected;
    }

    public static int defaultIndex() {
        return defaultIndex;
    }

    public static int defaultChannelId() {
        return defaultChannelId;
    }

    public static boolean isProtocolChecked() {
        return protocolChecked;
    }

    /** The channel uid chose last time, or null. */
    public static PayChannel load(String uid) {
        // This selects the found channel as well. When nothing is saved, -1 matches no channel
        // unless one has that id.
        int id = prefs().getInt("channel_" + uid, -1);
        for (int i = 0; i < CHANNELS.size(); i++) {
            if (CHANNELS.valueAt(i).getId() == id) {
                selected = i;
                return CHANNELS.valueAt(i);
            }
        }
        return null;
    }

    private static SharedPreferences prefs() {
        // This is the same file as LocalStore; the keys are "channel_" plus the uid.
        return AppContext.getContext().getSharedPreferences("rec_sdk", Context.MODE_PRIVATE);
    }
}
