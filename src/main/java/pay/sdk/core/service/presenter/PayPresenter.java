package pay.sdk.core.service.presenter;

import android.support.v4.app.FragmentActivity;

import app.pay.factory.PayRegistry;
import app.pay.qq.PayImpl;
import cn.m4399.recharge.model.CouponModel;
import cn.m4399.recharge.model.PayFlow;

/**
 * A channel page's presenter: pays an order through the channel's pay.
 */
public class PayPresenter {
    protected final FragmentActivity activity;
    protected final int channelId;

    public PayPresenter(FragmentActivity activity, int channelId) {
        this.activity = activity;
        this.channelId = channelId;
    }

    public void pay(CouponModel order, PayFlow.Listener listener) {
        PayImpl payment = PayRegistry.createPayImpl(activity, channelId);
        // When the channel has no pay, nothing happens and the listener is never called.
        if (payment != null) {
            payment.pay(order, listener);
        }
    }
}
