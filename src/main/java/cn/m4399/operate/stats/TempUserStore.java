package cn.m4399.operate.stats;

/**
 * The temp account of this device: its uid, and whether a real account is bound to it.
 */
public class TempUserStore {
    public String getTempUid() {
        return SdkContext.getInstance().getString("temp_uid", "");
    }

    public void setTempUid(String uid) {
        SdkContext.getInstance().putString("temp_uid", uid);
    }

    /**
     * Stored as text. An unset value reads as "false", and so does any text other than "true" in
     * any letter case.
     */
    public boolean isBound() {
        return Boolean.parseBoolean(SdkContext.getInstance().getString("temp_uid_bound", "false"));
    }

    public void setBound(boolean bound) {
        SdkContext.getInstance().putString("temp_uid_bound", String.valueOf(bound));
    }
}
