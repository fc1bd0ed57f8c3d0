package app.sdk.pay.control.impl.channel;

import android.support.v4.app.FragmentActivity;

import app.pay.qq.PayImpl;
import app.sdk.pay.control.impl.DefaultPay;

/**
 * Pays through one of a group of channels (116 to 118), as the default pay does.
 */
public class GroupChannelPay extends DefaultPay {

    public GroupChannelPay(FragmentActivity activity, int payId) {
        super(activity, payId);
    }

    public static class GroupChannelPayFactory implements PayImplFactory {
        @Override
        public PayImpl create(FragmentActivity activity, int payId) {
            return new GroupChannelPay(activity, payId);
        }
    }
}
