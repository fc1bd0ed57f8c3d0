/*
 * Host fix (Robolectric): on a device, InetAddresses.isNumericAddress is true only for an IPv4 or
 * IPv6 literal; Robolectric's resolves the name, so "localhost" counts as numeric there. The OSS
 * SDK asks it to tell an IP endpoint from a bucket's own domain (GameToolsServer's endpoint).
 */
package device;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InetAddresses.class)
public class ShadowInetAddresses {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        // Unlike Android, this accepts octets over 255, such as 300.1.1.1.
        return address.matches("(\\d{1,3}\\.){3}\\d{1,3}") || address.matches("\\[?[0-9a-fA-F:.]*:[0-9a-fA-F:.]*\\]?");
    }
}
