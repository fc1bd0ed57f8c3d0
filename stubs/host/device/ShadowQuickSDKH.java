/*
 * Stand-in for the game engine's native side of the channel bridge: QuickSDKH's native methods
 * QuickUserSucess and AdStatusInfo reach the engine stand-in (registered in robolectric.properties).
 */
package device;

import com.lz.wcdzz.QuickSDKH;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QuickSDKH.class)
public class ShadowQuickSDKH {
    @Implementation
    protected static void QuickUserSucess(String json) {
        Engine.record("QuickUserSucess", json);
    }

    @Implementation
    protected static void AdStatusInfo(String msg) {
        Engine.record("AdStatusInfo", msg);
    }
}
