package cn.m4399.operate.stats;

import android.util.SparseArray;

import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * The recharge's messages by result code: -2 the request failed, 66 the config could not load.
 */
public final class ErrorCodes {
    public static final SparseArray<String> MESSAGES = new SparseArray<String>();

    static {
        MESSAGES.put(-2, ResourceUtils.getString("m4399_ope_pay_failed_network"));
        MESSAGES.put(66, ResourceUtils.getString("m4399_ope_pay_failed_config"));
    }

    private ErrorCodes() {
    }
}
