/*
 * Stand-in for the game engine's Lua side: PublicUtil's native callLuaFunction reaches the engine
 * stand-in (registered in robolectric.properties).
 */
package device;

import com.lz.wcdzz.PublicUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PublicUtil.class)
public class ShadowPublicUtil {
    @Implementation
    protected static void callLuaFunction(String functionName, String arg) {
        Engine.record(functionName, arg);
    }
}
