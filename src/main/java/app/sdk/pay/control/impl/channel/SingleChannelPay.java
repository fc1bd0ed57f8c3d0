package app.sdk.pay.control.impl.channel;

import android.support.v4.app.FragmentActivity;

import app.pay.qq.PayImpl;

/**
 * Pays through a single channel with its own confirm page (80): the order is created on the pay server, and its answer decides.
 */
public class SingleChannelPay extends PayImpl {

    public SingleChannelPay(FragmentActivity activity, int payId) {
        super(activity, payId);
    }

    @Override
    public boolean startPay() {
        if (!super.startPay()) {
            requestOrder();
        }
        return true;
    }

    public static class SingleChannelPayFactory implements PayImplFactory {
        @Override
        public PayImpl create(FragmentActivity activity, int payId) {
            return new SingleChannelPay(activity, payId);
        }
    }
}
