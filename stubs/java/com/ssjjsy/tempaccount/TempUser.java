/*
 * Stand-in for the temp-account SDK's account (see TempUserManager).
 */
package com.ssjjsy.tempaccount;

public class TempUser {
    private final String boundUid;
    private final String tempUid;

    public TempUser(String boundUid, String tempUid) {
        this.boundUid = boundUid;
        this.tempUid = tempUid;
    }

    /** The real account bound to the temp account, or null. */
    public String a() {
        return boundUid;
    }

    /** The temp account's uid. */
    public String b() {
        return tempUid;
    }

    @Override
    public String toString() {
        return "TempUser{" + boundUid + ", " + tempUid + "}";
    }
}
