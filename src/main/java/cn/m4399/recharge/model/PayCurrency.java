package cn.m4399.recharge.model;

/**
 * The pay config's currency: a price in yuan shows as price * rate + offset of it.
 */
public class PayCurrency {
    private final String name;
    private final int rate;

    public PayCurrency(String name, int rate) {
        this.name = name;
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }

    public int getOffset() {
        // Always 0, so a price shows as price * rate. For example, 6 yuan at rate 10 shows 60.
        return 0;
    }

    @Override
    public String toString() {
        // For example, a name with rate 10 prints as name + "x10".
        return name + "x" + rate;
    }
}
