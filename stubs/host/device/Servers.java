/*
 * Stand-in for the device's servers: starts the local HTTP server and has each part's handler
 * register its paths and point the program's base-URL settings at it. Used by the start
 * command and by the tests.
 */
package device;

public final class Servers {
    private Servers() {
    }

    /** Returns the local server's base URL. */
    public static String startAll() {
        String base = LocalServer.start();
        // each part's server: one line each
        GameToolsServer.install();
        OperateServer.start();
        UserCenterServer.start();
        // under the operate API's base, which OperateServer sets
        AntiServer.start();
        PayServer.register(base);
        ChannelServer.install(base);
        OneKeyServer.start();
        return base;
    }
}
