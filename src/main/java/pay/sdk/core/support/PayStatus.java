package pay.sdk.core.support;

import org.json.JSONObject;

/**
 * The pay config's pay status: its code (-1 unset) and whether restricted channels are hidden.
 */
public final class PayStatus {
    /**
     * Until the pay config sets it, the status is unset: code -1, not hidden.
     */
    private static PayStatus current = new PayStatus(-1, false);
    private final int code;
    private final boolean hidden;

    private PayStatus(int code, boolean hidden) {
        this.code = code;
        this.hidden = hidden;
    }

    static void set(JSONObject status) {
        // A missing status or code gives -1. Only a hidden value of exactly 1 hides.
        current = status == null ? new PayStatus(-1, false)
                : new PayStatus(status.optInt("code", -1), status.optInt("hidden") == 1);
    }

    public static PayStatus current() {
        return current;
    }

    public int code() {
        return code;
    }

    public boolean isHidden() {
        return hidden;
    }
}
