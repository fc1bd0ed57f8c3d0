package app.sdk.pay.control.impl.channel;

import android.support.v4.app.FragmentActivity;

import app.pay.qq.PayImpl;

/**
 * Pays through one of a group of channels (116 to 118): the order is created on the pay server, and its answer decides.
 */
public class GroupChannelPay extends PayImpl {

    public GroupChannelPay(FragmentActivity activity, int payId) {
        super(activity, payId);
    }

    @Override
    public boolean startPay() {
        if (!super.startPay()) {
            requestOrder();
        }
        return true;
    }

    public static class GroupChannelPayFactory implements PayImplFactory {
        @Override
        public PayImpl create(FragmentActivity activity, int payId) {
            return new GroupChannelPay(activity, payId);
        }
    }
}
