/*
 * Stand-in for the game engine (its native code and Lua), which is not in this repo: it records
 * and prints every call the Java side makes into it. The calls reach it through the shadows of
 * the bridge's native methods (see robolectric.properties).
 */
package device;

import java.util.ArrayList;
import java.util.List;

public final class Engine {
    private static final List<String> calls = new ArrayList<>();

    private Engine() {
    }

    /** what: the native method or Lua function; arg: its one argument. */
    public static synchronized void record(String what, String arg) {
        // Nothing runs here; the real engine would act on the call.
        String line = "engine: " + what + " " + arg;
        calls.add(what + " " + arg);
        System.out.println(line);
    }

    /** Every call since the last take(), oldest first; then forgets them. */
    public static synchronized List<String> take() {
        List<String> copy = new ArrayList<>(calls);
        calls.clear();
        return copy;
    }
}
