/*
 * Keeps static string-to-string tables of ad identifiers keyed by a string id. Creating an
 * instance fills three of the tables through init. Each getter returns the stored value for a key,
 * or null when the key is absent. AdManager.init(Application) creates the singleton before it
 * initialises the ad helper, so the tables are filled by then.
 */
package com.ad.sdk;

import java.util.HashMap;

public class GDT_Config {

    private static GDT_Config instance = null;

    /**
     * The maps are static, so every instance shares them and they outlive any one instance.
     */
    private static HashMap<String, String> appID_hashMap = new HashMap<String, String>();
    private static HashMap<String, String> PosID_hashMap = new HashMap<String, String>();
    private static HashMap<String, String> baiduAppid_hashMap = new HashMap<String, String>();
    private static HashMap<String, String> baiduADID_hashMap = new HashMap<String, String>();
    private static HashMap<String, String> baiduADID2_hashMap = new HashMap<String, String>();
    private static HashMap<String, String> ToutiaoAppid = new HashMap<String, String>();
    private static HashMap<String, String> ToutiaoAdsID_1 = new HashMap<String, String>();
    private static HashMap<String, String> ToutiaoAdsID_2 = new HashMap<String, String>();

    public GDT_Config() {
        // Every construction runs init, so any instance sees filled tables. A second construction
        // puts the same pairs again, which overwrites them with equal values.
        init();
    }

    public static GDT_Config getinstance() {
        if (instance == null) {
            instance = new GDT_Config();
        }
        return instance;
    }

    public void init() {

        // Keys are strings, so a lookup must pass "6", not the number 6. Every key other than "0"
        // maps to the same app id.
        ToutiaoAppid.put("0", "YOUR_CSJ_APP_ID_1");
        ToutiaoAppid.put("6", "YOUR_CSJ_APP_ID_2");
        ToutiaoAppid.put("10", "YOUR_CSJ_APP_ID_2");
        ToutiaoAppid.put("24", "YOUR_CSJ_APP_ID_2");
        ToutiaoAppid.put("26", "YOUR_CSJ_APP_ID_2");
        ToutiaoAppid.put("27", "YOUR_CSJ_APP_ID_2");
        ToutiaoAppid.put("29", "YOUR_CSJ_APP_ID_2");
        ToutiaoAppid.put("43", "YOUR_CSJ_APP_ID_2");
        ToutiaoAppid.put("70", "YOUR_CSJ_APP_ID_2");
        ToutiaoAppid.put("445", "YOUR_CSJ_APP_ID_2");
        ToutiaoAppid.put("964", "YOUR_CSJ_APP_ID_2");


        // Slot-id table one uses the same keys as the app-id table, and some keys share a value:
        // "10", "43" and "70" all give the same id here and also in table two.
        ToutiaoAdsID_1.put("0", "914662619");
        ToutiaoAdsID_1.put("6", "908350954");
        ToutiaoAdsID_1.put("10", "908350744");
        ToutiaoAdsID_1.put("24", "908350124");
        ToutiaoAdsID_1.put("26", "908350213");
        ToutiaoAdsID_1.put("27", "908350764");
        ToutiaoAdsID_1.put("29", "908350206");
        ToutiaoAdsID_1.put("43", "908350744");
        ToutiaoAdsID_1.put("70", "908350744");
        ToutiaoAdsID_1.put("445", "908350705");
        ToutiaoAdsID_1.put("964", "908350663");

        // Slot-id table two is keyed the same way. A key absent from these tables, such as "1",
        // makes its getter return null.
        ToutiaoAdsID_2.put("0", "914662272");
        ToutiaoAdsID_2.put("6", "908350599");
        ToutiaoAdsID_2.put("10", "908350975");
        ToutiaoAdsID_2.put("24", "908350867");
        ToutiaoAdsID_2.put("26", "908350595");
        ToutiaoAdsID_2.put("27", "908350520");
        ToutiaoAdsID_2.put("29", "908350011");
        ToutiaoAdsID_2.put("43", "908350975");
        ToutiaoAdsID_2.put("70", "908350975");
        ToutiaoAdsID_2.put("445", "908350470");
        ToutiaoAdsID_2.put("964", "908350059");
    }

    public String getAdCSJAppid(String _id) {
        // A plain HashMap lookup; a null key is accepted and returns null, since no null key is
        // ever stored.
        return ToutiaoAppid.get(_id);
    }

    public String getAdCSAD1ID(String _id) {
        return ToutiaoAdsID_1.get(_id);
    }

    public String getAdCSJAD2ID(String _id) {
        return ToutiaoAdsID_2.get(_id);
    }

    public String getbaiduAppid(String _id) {
        return baiduAppid_hashMap.get(_id);
    }

    public String getbaiduAdposID1(String _id) {
        return baiduADID_hashMap.get(_id);
    }

    public String getbaiduAdposID2(String _id) {
        return baiduADID2_hashMap.get(_id);
    }

    public String getAppid(String _id) {
        return appID_hashMap.get(_id);
    }

    public String getAdposID(String _id) {
        return PosID_hashMap.get(_id);
    }


}
