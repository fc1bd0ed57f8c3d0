package cn.m4399.recharge.model;

import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * The end of a pay: only 9000 (the pay server answered paid) is a paid order; 4000 waits for the
 * server, 6001 is cancelled, 7001 failed, 4002 the order was rejected.
 */
public class PayResult {
    public static final int SUCCESS = 9000;
    public static final int PENDING = 4000;
    public static final int CANCELLED = 6001;
    public static final int FAILED = 7001;
    public static final int ORDER_REJECTED = 4002;

    private final int channel;
    private final int code;
    private final String message;
    private final Object orderInfo;

    public PayResult(int channel, int code, String message, Object orderInfo, Object extra) {
        this.channel = channel;
        this.code = code;
        this.message = message;
        this.orderInfo = orderInfo;
    }

    /**
     * Any code other than the four named ones, FAILED included, falls to "failed". The text is the
     * string resource named "m4399_rec_result_" plus that name.
     */
    public static String getMessage(int code) {
        String name = code == SUCCESS ? "success" : code == PENDING ? "pending" : code == CANCELLED ? "cancelled"
                : code == ORDER_REJECTED ? "order_rejected" : "failed";
        return ResourceUtils.getString("m4399_rec_result_" + name);
    }

    public static String getDefaultMessage(int code) {
        return getMessage(code);
    }

    /**
     * Only 9000 counts as paid. PENDING is not a success here.
     */
    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
