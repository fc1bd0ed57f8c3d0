package app.sdk.core.identity;

import cn.m4399.recharge.utils.common.Logger;

/**
 * Notes each recharge's amount as the recharge page opens.
 */
public final class PayRecord {
    private PayRecord() {
    }

    public static void record(String money) {
        Logger.info("Recharge of %s", money);
    }
}
