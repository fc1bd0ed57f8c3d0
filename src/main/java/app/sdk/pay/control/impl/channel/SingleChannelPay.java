package app.sdk.pay.control.impl.channel;

import android.support.v4.app.FragmentActivity;

import app.pay.qq.PayImpl;
import app.sdk.pay.control.impl.DefaultPay;

/**
 * Pays through a single channel with its own confirm page (80), as the default pay does.
 */
public class SingleChannelPay extends DefaultPay {

    public SingleChannelPay(FragmentActivity activity, int payId) {
        super(activity, payId);
    }

    public static class SingleChannelPayFactory implements PayImplFactory {
        @Override
        public PayImpl create(FragmentActivity activity, int payId) {
            return new SingleChannelPay(activity, payId);
        }
    }
}
