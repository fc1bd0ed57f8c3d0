package rechargesdk.lib.pay;

/**
 * The settings a recharge's orders are made with.
 */
public class OrderParams {
    private final boolean debug;
    private final String gameKey;
    private final String appKey;
    private final int orientation;
    private final boolean jeLocked;
    private final String server;

    /**
     * The builder's values are copied at build time, so later builder calls don't change this
     * object.
     */
    private OrderParams(OrderParamsBuilder builder) {
        debug = builder.debug;
        gameKey = builder.gameKey;
        appKey = builder.appKey;
        orientation = builder.orientation;
        jeLocked = builder.jeLocked;
        server = builder.server;
    }

    @Override
    public String toString() {
        return "OrderParams{debug=" + debug + ", gameKey=" + gameKey + ", appKey=" + appKey + ", orientation="
                + orientation + ", jeLocked=" + jeLocked + ", server=" + server + "}";
    }

    /**
     * Fields never set keep Java defaults: false, null or 0.
     */
    public static class OrderParamsBuilder {
        private boolean debug;
        private String gameKey;
        private String appKey;
        private int orientation;
        private boolean jeLocked;
        private String server;

        public OrderParamsBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public OrderParamsBuilder setGameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        public OrderParamsBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public OrderParamsBuilder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public OrderParamsBuilder setJeLocked(boolean jeLocked) {
            this.jeLocked = jeLocked;
            return this;
        }

        public OrderParamsBuilder setServer(String server) {
            this.server = server;
            return this;
        }

        /**
         * Each call makes a new OrderParams, so one builder can build several.
         */
        public OrderParams build() {
            return new OrderParams(this);
        }
    }
}
