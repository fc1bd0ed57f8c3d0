package app.sdk.pay.control.impl.channel;

import android.support.v4.app.FragmentActivity;

import app.pay.qq.PayImpl;

/**
 * Pays through an SMS channel linked to the operator (79 and the SMS channel): the order is created on the pay server, and its answer decides.
 */
public class LinkedChannelPay extends PayImpl {

    public LinkedChannelPay(FragmentActivity activity, int payId) {
        super(activity, payId);
    }

    @Override
    public boolean startPay() {
        if (!super.startPay()) {
            requestOrder();
        }
        return true;
    }

    public static class LinkedChannelPayFactory implements PayImplFactory {
        @Override
        public PayImpl create(FragmentActivity activity, int payId) {
            return new LinkedChannelPay(activity, payId);
        }
    }
}
