package cn.m4399.recharge.model;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A coupon of the player: its value (payoff) off a payment of at least minMoney, for one game,
 * until its end time. A delayed coupon can only be received once its delay (seconds) has run out;
 * until it is received its row is masked.
 */
public class Coupon {
    private String id;
    private String cid;
    private String gameId;
    private String name;
    private int payoff;
    private int minMoney;
    private long endTime;
    private boolean used;
    private int delay;
    private boolean received;
    private boolean maskVisible;
    public boolean isSelected;

    public static Coupon parse(JSONObject json) {
        Coupon coupon = new Coupon();
        coupon.id = json.optString("id");
        // cid falls back to id when absent.
        coupon.cid = json.optString("cid", coupon.id);
        coupon.gameId = json.optString("game_id");
        coupon.name = json.optString("name");
        coupon.payoff = json.optInt("payoff");
        coupon.minMoney = json.optInt("min_money");
        // end_time is in seconds, and the methods below multiply it by 1000.
        coupon.endTime = json.optLong("end_time");
        coupon.used = json.optInt("used") == 1;
        coupon.delay = json.optInt("delay");
        return coupon;
    }

    public static Coupon parseDelayed(JSONObject json) {
        Coupon coupon = parse(json);
        // A delayed coupon starts masked until it is received.
        coupon.maskVisible = true;
        return coupon;
    }

    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public String getGameId() {
        return gameId;
    }

    public String getName() {
        return name;
    }

    public int getPayoff() {
        return payoff;
    }

    public int getValue() {
        return getPayoff();
    }

    public int getMinMoney() {
        return minMoney;
    }

    public String getTerm() {
        // The day follows the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(endTime * 1000));
    }

    public boolean isUsed() {
        return used;
    }

    public boolean isOverdue() {
        // Overdue from the end second on. A missing end_time (0) is always overdue.
        return endTime * 1000 < System.currentTimeMillis();
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /** The seconds left before the coupon can be received, as the countdown pushes them. */
    public void setStatus(int delay) {
        // Only updates delay. received and the mask are set separately.
        setDelay(delay);
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public boolean isMaskVisible() {
        return maskVisible;
    }

    public void setMaskVisible(boolean maskVisible) {
        this.maskVisible = maskVisible;
    }

    public void select() {
        // Never clears the flag. Deselecting writes isSelected directly.
        isSelected = true;
    }
}
