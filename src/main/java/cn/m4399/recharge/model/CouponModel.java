package cn.m4399.recharge.model;

import java.util.HashMap;
import java.util.Map;

import pay.sdk.core.support.ChannelStore;

/**
 * The recharge under way: its pay info (account, amount, mark, goods), the channel chosen, and the
 * coupon helper the pages share for its coupons and the one chosen.
 */
public class CouponModel {
    /**
     * A single shared instance, and start() resets it for each recharge.
     */
    private static final CouponModel INSTANCE = new CouponModel();
    private CouponHelper couponHelper = new CouponHelper();
    private Map<String, String> payInfo = new HashMap<String, String>();
    private String money = "";
    private PayChannel channel;

    public static CouponModel getInstance() {
        return INSTANCE;
    }

    public static CouponModel current() {
        return getInstance();
    }

    /** Starts a recharge of payInfo's amount ("je"), with the coupons for that amount still to load. */
    public void start(Map<String, String> info) {
        // Keeps info itself rather than a copy, so setSubject and the card setters write into the
        // caller's map.
        payInfo = info;
        // A map without "je" leaves money null, and getPrice then gives 0.
        money = info.get("je");
        couponHelper = new CouponHelper(money);
        // Clears the channel, so defaultChannelId falls back to the config default.
        channel = null;
    }

    public Map<String, String> getPayInfo() {
        return payInfo;
    }

    public CouponHelper getCouponHelper() {
        return couponHelper;
    }

    public CouponHelper coupons() {
        return getCouponHelper();
    }

    public CouponHelper coupon() {
        return getCouponHelper();
    }

    /** The chosen coupon, or null. */
    public Coupon getCoupon() {
        return couponHelper.findSelectedCoupon();
    }

    public String getMoney() {
        return money;
    }

    public String getAmount() {
        return getMoney();
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /** The amount in yuan, 0 when it is not a number. */
    public int getPrice() {
        try {
            // For example, " 30 " gives 30, while "30.5", null or blank give 0.
            return Integer.parseInt(money.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The price as the server wrote it for this recharge, if it did. */
    public String getPriceText() {
        return payInfo.get("price_text");
    }

    public String getSubject() {
        return payInfo.get("subject");
    }

    public void setSubject(String subject) {
        payInfo.put("subject", subject);
    }

    /** A copy for one page: its amount and goods change apart from this recharge's. */
    @Override
    public CouponModel clone() {
        // payInfo is copied, but couponHelper and channel are shared, so a coupon chosen on a copy
        // also shows on this recharge.
        CouponModel copy = new CouponModel();
        copy.payInfo = new HashMap<String, String>(payInfo);
        copy.money = money;
        copy.channel = channel;
        copy.couponHelper = couponHelper;
        return copy;
    }

    public String getAccountName() {
        return payInfo.get("uname");
    }

    public void setChannel(PayChannel channel) {
        this.channel = channel;
    }

    /** The channel chosen last on this recharge, else the pay config's default. */
    public int defaultChannelId() {
        // Read once per recharge, since start() clears the channel.
        return channel != null ? channel.getId() : ChannelStore.defaultChannelId();
    }

    public String getPayMark() {
        return payInfo.get("mark");
    }

    public String getPayMoney() {
        return money;
    }

    /** The channels this recharge can pay with: the pay config's channel ids, comma-separated. */
    public String supportedCards() {
        // Leaves a trailing comma, for example "1,54,". PayChannel.isSupported still matches with
        // it.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < ChannelStore.channels().size(); i++) {
            ids.append(ChannelStore.channels().valueAt(i).getId()).append(',');
        }
        return ids.toString();
    }

    public void setCardNumber(String cardNumber) {
        payInfo.put("card_num", cardNumber);
    }

    public void setCardPassword(String cardPassword) {
        payInfo.put("card_pwd", cardPassword);
    }
}
