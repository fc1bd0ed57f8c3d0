package pay.sdk.core.support;

/**
 * The card channels the card page offers, in its order.
 */
public final class CardTypes {
    /**
     * A channel's place in this array is its place on the card page.
     */
    public static final int[] ids = {161, 162, 163};

    private CardTypes() {
    }
}
