package cn.m4399.recharge.model;

/**
 * One recharge order as the order store keeps it; state 1 is paid (the pay server said so), 0 not
 * yet.
 */
public class PayOrder {
    private final String orderId;
    private final int channelId;
    private final String money;
    private final String subject;
    private final long time;
    /**
     * Values other than 1 and 0 are neither paid nor known unpaid.
     */
    private final int state;

    /**
     * All fields are final, so a changed state needs a new PayOrder.
     */
    public PayOrder(String orderId, int channelId, String money, String subject, long time, int state) {
        this.orderId = orderId;
        this.channelId = channelId;
        this.money = money;
        this.subject = subject;
        this.time = time;
        this.state = state;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getMoney() {
        return money;
    }

    public String getSubject() {
        return subject;
    }

    public long getTime() {
        return time;
    }

    public int getState() {
        return state;
    }
}
