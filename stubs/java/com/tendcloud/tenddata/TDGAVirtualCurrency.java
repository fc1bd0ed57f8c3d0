/*
 * Stand-in for TalkingData Game Analytics' recharge events (a closed analytics service, not
 * served here): records each charge request and success in the log under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {

    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
            double virtualCurrencyAmount, String paymentType) {
        Log.i(TDGAAccount.TAG, "TDGAVirtualCurrency.onChargeRequest " + orderId + " " + iapId + " " + currencyAmount + " "
                + currencyType + " " + virtualCurrencyAmount + " " + paymentType + " " + TDGAAccount.currentAccount);
    }

    public static void onChargeSuccess(String orderId) {
        Log.i(TDGAAccount.TAG, "TDGAVirtualCurrency.onChargeSuccess " + orderId + " " + TDGAAccount.currentAccount);
    }
}
