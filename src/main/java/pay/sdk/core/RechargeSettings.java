package pay.sdk.core;

/**
 * Recharge settings from the pay config: whether cards pay in the common card mode.
 */
public final class RechargeSettings {
    /**
     * One instance is shared by the whole process.
     */
    private static final RechargeSettings INSTANCE = new RechargeSettings();
    /**
     * False until setCardCommType is called.
     */
    private boolean cardCommType;

    private RechargeSettings() {
    }

    public static RechargeSettings instance() {
        return INSTANCE;
    }

    public void setCardCommType(boolean cardCommType) {
        this.cardCommType = cardCommType;
    }

    public boolean isCardCommType() {
        return cardCommType;
    }
}
