/*
 * Wraps an analytics agent. init configures it with a fixed app name, channel and app id, then
 * registers the user after one second. The other methods forward level updates, resume and pause,
 * and custom events. Every public method first checks that wcdzz.plantform ends with the expected
 * suffix; otherwise it logs and returns, so on any other platform every call does nothing. init is
 * called from the runnable posted by AdManager.init().
 */
package com.ad.sdk;

import android.os.Handler;

import com.lz.wcdzz.wcdzz;
import com.quicksdk.Extend;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;
import com.tencent.mm.opensdk.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

//抖音
public class AppLogSdk {
    private static AppLogSdk instance = null;
    static int ChannelType = Extend.getInstance().getChannelType();

    public static AppLogSdk getinstance() {
        if (instance == null) {
            instance = new AppLogSdk();
        }
        return instance;
    }

    public void init() {
        if (!wcdzz.plantform.endsWith("douyin")) {
            Log.e("", "当前平台不是抖音\t" + wcdzz.plantform);
            return;
        }
        Log.e("", "当前平台是抖音\t" + wcdzz.plantform);
        // The agent is configured before registration is scheduled, so the register event reaches
        // an initialised agent.
        TeaAgent.init(TeaConfigBuilder.create(wcdzz.mActivity)
                .setAppName("wcdzz1")
                .setChannel("xigua_wcdzz")
                .setAid(159440)
                .createTeaConfig());
        try {
            // If no Handler can be made on this thread, the catch runs registration at once
            // instead of after 1000 ms.
            Handler mH = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Register("xigua_wcdzz");
                }
            };
            mH.postDelayed(r, 1000);
        } catch (Exception e) {
            Register("xigua_wcdzz");
        }

    }

    //注册
    public void Register(String method) {
        // Register repeats the platform check, so direct calls are gated as well as the one
        // scheduled by init.
        if (!wcdzz.plantform.endsWith("douyin")) {
            Log.e("", "当前平台不是抖音\t" + wcdzz.plantform);
            return;
        }
        Log.e("", "当前平台是抖音\t" + wcdzz.plantform);
        EventUtils.setRegister(method, true);
    }

    //玩家等级升级 更新玩家等级
    public void UpdateLevel(int lv) {
        if (!wcdzz.plantform.endsWith("douyin")) {
            Log.e("", "当前平台不是抖音\t" + wcdzz.plantform);
            return;
        }
        Log.e("", "当前平台是抖音\t" + wcdzz.plantform);
        // Passes the level straight through, for example UpdateLevel(5) reports level 5.
        EventUtils.setUpdateLevel(lv);
    }

    //回到前台
    public void onResume() {
        if (!wcdzz.plantform.endsWith("douyin")) {
            Log.e("", "当前平台不是抖音\t" + wcdzz.plantform);
            return;
        }
        Log.e("", "当前平台是抖音\t" + wcdzz.plantform);
        TeaAgent.onResume(wcdzz.mActivity);
    }

    //被挂起事件
    public void onPause() {
        if (!wcdzz.plantform.endsWith("douyin")) {
            Log.e("", "当前平台不是抖音\t" + wcdzz.plantform);
            return;
        }
        Log.e("", "当前平台是抖音\t" + wcdzz.plantform);
        TeaAgent.onPause(wcdzz.mActivity);
    }

    //定义自己的数据
    public void EventV3(String event, String param, String paramVal) {
        if (!wcdzz.plantform.endsWith("douyin")) {
            Log.e("", "当前平台不是抖音\t" + wcdzz.plantform);
            return;
        }
        Log.e("", "当前平台是抖音\t" + wcdzz.plantform);
        // The payload holds one key/value pair. If put throws, the error is printed and the event
        // is still sent with an empty object.
        JSONObject uploadParam = new JSONObject();
        try {
            uploadParam.put(param, paramVal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogNewUtils.onEventV3(event, uploadParam);
    }


}
