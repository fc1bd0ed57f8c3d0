/*
 * Stand-in for TalkingData Game Analytics' account (a closed analytics service, not served here):
 * keeps the current account, saves its id for the next start and records what it is given in the
 * log under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import com.tendcloud.tenddata.game.PreferenceUtils;

public class TDGAAccount {
    static final String TAG = "TalkingData";
    public static TDGAAccount currentAccount;
    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    /** The account saved by setAccount at an earlier start, or null. */
    public static TDGAAccount load(Context context) {
        String id = PreferenceUtils.getString(context, "td_pefercen_profile", "account", "");
        return id.isEmpty() ? null : new TDGAAccount(id);
    }

    public static TDGAAccount setAccount(String accountId) {
        currentAccount = new TDGAAccount(accountId);
        if (TalkingDataGA.appContext != null) {
            PreferenceUtils.putString(TalkingDataGA.appContext, "td_pefercen_profile", "account", accountId);
        }
        Log.i(TAG, "TDGAAccount.setAccount " + accountId);
        return currentAccount;
    }

    public void setAccountName(String name) {
        Log.i(TAG, "TDGAAccount.setAccountName " + accountId + " " + name);
    }

    public void setLevel(int level) {
        Log.i(TAG, "TDGAAccount.setLevel " + accountId + " " + level);
    }

    @Override
    public String toString() {
        return accountId;
    }
}
