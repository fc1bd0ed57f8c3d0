package rechargesdk.lib.pay;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import app.identity.PayConfig;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.model.CouponHelper;
import cn.m4399.recharge.model.CouponModel;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.Logger;
import org.json.JSONObject;
import pay.sdk.core.support.ChannelStore;
import app.core.result.ResultCallback;
import app.core.result.OperateResult;

/**
 * Runs one recharge: loads the pay config and the coupons for the amount, opens the recharge page,
 * and tells the callback how the pay ended (once: paid, unpaid, cancelled or failed).
 */
public class PaymentManager {
    /**
     * This is static, so one pay runs at a time. Starting another replaces the callback, and the
     * unfinished pay's callback never hears.
     */
    private static PayCallback payCallback;
    private boolean jeLocked;
    private JSONObject config;

    /** The recharge runs on the context each pay is given. */
    public PaymentManager(Context context) {
    }

    public void setJeLocked(boolean jeLocked) {
        this.jeLocked = jeLocked;
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    public void pay(final Context context, HashMap<String, String> payInfo, PayCallback callback) {
        payCallback = callback;
        final CouponModel model = CouponModel.getInstance();
        // The model is started with the pay info before the config loads, so the coupon query
        // below sees this pay.
        model.start(payInfo);
        Logger.debug("Pay with config loaded: %s, je locked: %s", config != null, jeLocked);
        PayConfig.getInstance().init(context, false, new PayConfig.PayConfigListener() {
            @Override
            public void onSuccess(JSONObject payConfig) {
                // Channels are set from this config before the page opens, since the page reads
                // ChannelStore.
                ChannelStore.init(payConfig);
                model.getCouponHelper().queryCoupons(new ResultCallback() {
                    @Override
                    public void onResult(OperateResult result) {
                        // The page opens whatever the coupon query returned.
                        context.startActivity(new Intent(context, RechargeActivity.class));
                    }
                }, new CouponHelper.CouponMatcher() {
                    @Override
                    public boolean matches(int minMoney, int payoff) {
                        // A coupon matches when its minimum is at most the price; payoff plays no
                        // part.
                        return minMoney <= model.getPrice();
                    }
                });
            }

            @Override
            public void onError(int statusCode, String message) {
                DialogUtils.showMessage(context, message);
                finish(new PayResult(-1, statusCode, message, null, null));
            }
        });
    }

    /** Tells the running pay's callback how it ended; later ends of the same pay are dropped. */
    public static void finish(PayResult result) {
        // The callback is read and cleared before it is called, so a second finish is dropped,
        // even one made from inside the callback.
        PayCallback callback = payCallback;
        payCallback = null;
        if (callback != null) {
            callback.onFinished(result.isSuccess(), result.getCode(), result.getMessage());
        }
    }

    public interface PayCallback {
        void onFinished(boolean success, int code, String message);
    }
}
