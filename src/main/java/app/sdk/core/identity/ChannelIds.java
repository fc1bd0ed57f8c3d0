package app.sdk.core.identity;

import java.util.Arrays;
import java.util.Collection;

/**
 * Channel ids with a meaning of their own: the SMS channel (paid through the linked-channel pay)
 * and the channels that send SMS from the device, which need SEND_SMS.
 */
public final class ChannelIds {
    public static final int SMS_CHANNEL_ID = 78;
    public static final int LINKED_CHANNEL_ID = SMS_CHANNEL_ID;
    public static final Collection<Integer> PERMISSION_CHANNELS = Arrays.asList(79, SMS_CHANNEL_ID);

    private ChannelIds() {
    }
}
