package app.sdk.pay.control.impl.channel;

import android.support.v4.app.FragmentActivity;

import app.pay.qq.PayImpl;
import app.sdk.pay.control.impl.DefaultPay;

/**
 * Pays through an SMS channel linked to the operator (79 and the SMS channel), as the default pay does.
 */
public class LinkedChannelPay extends DefaultPay {

    public LinkedChannelPay(FragmentActivity activity, int payId) {
        super(activity, payId);
    }

    public static class LinkedChannelPayFactory implements PayImplFactory {
        @Override
        public PayImpl create(FragmentActivity activity, int payId) {
            return new LinkedChannelPay(activity, payId);
        }
    }
}
