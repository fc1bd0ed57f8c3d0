/*
 * Stand-in for TalkingData Game Analytics' item events (a closed analytics service, not served
 * here): records each purchase and use in the log under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAItem {

    public static void onPurchase(String item, int number, double price) {
        Log.i(TDGAAccount.TAG, "TDGAItem.onPurchase " + item + " " + number + " " + price + " " + TDGAAccount.currentAccount);
    }

    public static void onUse(String item, int number) {
        Log.i(TDGAAccount.TAG, "TDGAItem.onUse " + item + " " + number + " " + TDGAAccount.currentAccount);
    }
}
