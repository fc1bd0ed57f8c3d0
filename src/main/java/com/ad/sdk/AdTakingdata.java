/*
 * Builds small JSON status reports about ad playback and passes them as strings to
 * QuickSDKH.AdStatusInfo, tagging each with the ad position last parsed by AdManager.showAD.
 */
package com.ad.sdk;

import com.lz.wcdzz.QuickSDKH;

import org.json.JSONException;
import org.json.JSONObject;

//业务数据上传
public class AdTakingdata {
    private static AdTakingdata instance = null;

    public static AdTakingdata getinstance() {
        if (instance == null) {
            instance = new AdTakingdata();
        }

        return instance;
    }

    public void AdshowVideosuccess(int adpos, String supplier) {//平台 成功播放
        JSONObject json = new JSONObject();
        try {
            json.put("type", "showVideoSuccess");
            // The position is read from AdManager's stored AdPos, so after a showAD call with
            // AdPos 3 this report carries position 3.
            json.put("position", AdManager.getinstanc().getAdPos());//显示广告的位置
            json.put("supplier", supplier);//该广告的第三方渠道
            QuickSDKH.AdStatusInfo(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same report shape, but the caller supplies the type string in place of the fixed
     * showVideoSuccess.
     */
    public void AdshowRewVideosuccess(String adtype, String supplier) {//上报用户
        JSONObject json = new JSONObject();
        try {
            json.put("type", adtype);
            json.put("position", AdManager.getinstanc().getAdPos());//显示广告的位置
            json.put("supplier", supplier);//该广告的第三方渠道
            QuickSDKH.AdStatusInfo(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



}
