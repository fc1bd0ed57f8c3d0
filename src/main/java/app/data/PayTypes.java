package app.data;

/**
 * Pay types with a meaning of their own.
 */
public final class PayTypes {
    /** The type of a channel no creator is registered for by its id; no channel has this id. */
    public static final int UNREGISTERED_TYPE = -1;

    private PayTypes() {
    }
}
