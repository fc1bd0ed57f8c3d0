package cn.m4399.recharge.model;

import org.json.JSONObject;

/**
 * A pay channel from the pay config's "pay_channels": its name, icon, badge and the amounts it
 * takes. Status -2 is unavailable, -1 does not take the amount, 2 takes no coupon, 3 converts the
 * coupon.
 */
public class PayChannel {
    public String channelName;
    public String iconUrl;
    public boolean commFree;
    public boolean restricted;
    public final Spec spec;
    private final int id;
    private final int type;
    private final int status;
    private final String label;
    private final boolean maintained;
    private final int minMoney;
    private final int maxMoney;

    public PayChannel(int id, JSONObject json) {
        this.id = id;
        channelName = json.optString("name");
        iconUrl = json.optString("ico_url");
        commFree = json.optInt("comm_free") == 1;
        restricted = json.optInt("restricted") == 1;
        type = json.optInt("type");
        status = json.optInt("status");
        label = json.optString("label");
        maintained = json.optInt("maintained") == 1;
        // When absent, the range is 1 to 50000.
        minMoney = json.optInt("min", 1);
        maxMoney = json.optInt("max", 50000);
        spec = new Spec(channelName, json.optString("code"));
    }

    /** The channel's name and its code at the carrier or card service. */
    public static class Spec {
        public final String name;
        public final String code;

        Spec(String name, String code) {
            this.name = name;
            this.code = code;
        }
    }

    public int getId() {
        return id;
    }

    public int id() {
        return getId();
    }

    public int getType() {
        return type;
    }

    public int status() {
        return status;
    }

    public String label() {
        return label;
    }

    public boolean isMaintained() {
        return maintained;
    }

    public boolean isUnavailable() {
        // Maintenance and status -2 both close the channel.
        return maintained || status == -2;
    }

    public boolean isValidAmount(String money) {
        try {
            // Whole numbers only, so "10.5" or null is invalid.
            int amount = Integer.parseInt(money.trim());
            // Both ends are inclusive.
            return amount >= minMoney && amount <= maxMoney;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** This channel for amount: any amount when commission free, else a valid one; never when unavailable. */
    public PayChannel forAmount(String amount) throws ChannelException {
        // A commission-free channel skips the amount range but not the availability check.
        if (isUnavailable() || !commFree && !isValidAmount(amount)) {
            throw new ChannelException("Channel " + id + " takes no pay of " + amount);
        }
        return this;
    }

    /** Whether cards (channel ids, comma-separated) lists this channel. */
    public boolean isSupported(String cards) {
        // Wrapping both in commas matches whole ids only, so 5 is not found in "54,".
        return ("," + cards + ",").contains("," + id + ",");
    }

    /** Listed in cards and open for pay now. */
    public boolean isActivated(String cards) {
        return isSupported(cards) && !isUnavailable();
    }
}
