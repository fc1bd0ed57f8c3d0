/*
 * Builds the payment-type fragment for a channel ID from a static table of creators.
 * createFragment looks the channel up in ChannelStore, works out landscape from the configured
 * orientation, and passes the coupon amount through PayChannel.forAmount to the creator registered
 * for that ID. An unknown ID shows a toast, and a missing channel or a ChannelException also
 * leaves the result null.
 */
package app.fragment;

import app.data.PayTypes;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.SparseArray;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.recharge.model.ChannelException;
import cn.m4399.recharge.model.CouponModel;
import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.ui.fragment.abs.FragmentCreator;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;
import pay.sdk.core.support.ChannelStore;

public class ChannelFragmentFactory {

    /**
     * Keyed by channel ID and public, so entries can be added or replaced at runtime; IDs that
     * share a creator kind still get separate instances.
     */
    public static SparseArray<FragmentCreator> FRAGMENTS = new SparseArray<FragmentCreator>();

    static {
        FRAGMENTS.put(160, new SingleFragmentCreator());

        FRAGMENTS.put(161, new RangeFragmentCreator());
        FRAGMENTS.put(162, new RangeFragmentCreator());
        FRAGMENTS.put(163, new RangeFragmentCreator());

        FRAGMENTS.put(79, new CommonFragmentCreator());
        FRAGMENTS.put(80, new CommonFragmentCreator());
        FRAGMENTS.put(149, new CommonFragmentCreator());

        FRAGMENTS.put(116, new CommonFragmentCreator());
        FRAGMENTS.put(117, new CommonFragmentCreator());
        FRAGMENTS.put(118, new CommonFragmentCreator());

        // SparseArray keeps one value per key, so if UNREGISTERED_TYPE equals an ID registered
        // earlier, this put replaces that entry.
        FRAGMENTS.put(PayTypes.UNREGISTERED_TYPE, new CommonFragmentCreator());

        FRAGMENTS.put(222, new SingleFragmentCreator());
    }

    /**
     * Returns null in three cases: the channel is not in ChannelStore, no creator is registered
     * for the ID, or forAmount throws.
     */
    public static TypeFragment createFragment(int channelID, Context context) {
        TypeFragment fragment = null;
        PayChannel channel = ChannelStore.get(channelID);
        if (channel != null) {
            int orientation = OperateCenter.getInstance().getConfig().getOrientation();
            // Only these two constants count as landscape; any other orientation value, including
            // reverse landscape, builds the portrait layout.
            boolean isLandscape = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            Logger.log(channelID + ", unregister type: " + PayTypes.UNREGISTERED_TYPE);
            String amount = CouponModel.getInstance().getAmount();

            // SparseArray.get returns null for an unregistered ID, which leads to the toast branch
            // instead of an exception.
            FragmentCreator creator = FRAGMENTS.get(channelID);
            Logger.logFormat("Create fragment: [%S, %s]", amount, channelID);
            try {
                if (creator != null) {
                    // A ChannelException from forAmount or create is caught below and leaves
                    // fragment null.
                    fragment = creator.create(isLandscape, channel.forAmount(amount));
                } else {
                    Toast.makeText(context,
                            ResourceUtils.getString("m4399_rec_pay_channel_unavailable"),
                            Toast.LENGTH_LONG)
                            .show();
                }
            } catch (ChannelException e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }
}
