package cn.m4399.recharge.model;

/**
 * The coupon side of the payment under way: the coupon helper the pages share, the coupon chosen
 * and the payment it goes with.
 */
public class CouponModel {
    private static final CouponModel INSTANCE = new CouponModel();
    private final CouponHelper couponHelper = new CouponHelper();
    private Coupon coupon;
    private String payMark = "";
    private String payMoney = "";

    public static CouponModel getInstance() {
        return INSTANCE;
    }

    public CouponHelper getCouponHelper() {
        return couponHelper;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public String getPayMark() {
        return payMark;
    }

    public String getPayMoney() {
        return payMoney;
    }
}
