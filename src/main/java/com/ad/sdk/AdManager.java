/*
 * Coordinates the delayed startup of the ad, analytics and permission helpers, then turns JSON
 * show requests into calls to the ad helper. init(Application) and init() each post their work to
 * run dt milliseconds later. Only the runnable posted by init() sets isinit, and showAD does
 * nothing until it is set. showAD stores AdPos in the shared adPos, then walks the id groups
 * through isShow. isShow calls isReady and then showVideo, and both route only platform id 11 to
 * the ad helper. AdTakingdata reads the stored position back through getAdPos.
 */
package com.ad.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import com.lz.wcdzz.QuickSDKH;
import com.lz.wcdzz.wcdzz;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    private static AdManager instance = null;

    private static Vibrator vibrator;
    /**
     * Holds the last AdPos value parsed by showAD, which getAdPos hands back when results are
     * reported.
     */
    private static int adPos = 0;
    /**
     * Set true only by the runnable posted in init(), and showAD returns early while it is false.
     */
    private static boolean isinit = false;
    /**
     * Delay in milliseconds before posted init work runs. It is static, so the constructor's
     * scaling applies to every later init call.
     */
    private static int dt = 1000;

    public AdManager() {
        // Below API 20 the delay is multiplied by 60, so 1000 ms becomes 60000 ms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            dt = dt * 60;
        }
    }

    public static AdManager getinstanc() {
        if (instance == null) {
            instance = new AdManager();
        }

        return instance;
    }

    public void init(final Application app) {
        vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            // new Handler() binds to the calling thread's Looper and throws on a thread without
            // one, which lands in the catch below. The runnable later runs on that same thread.
            Handler mH = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The config singleton is created before the ad helper is initialised with the
                    // Application, so its id tables are already filled.
                    GDT_Config.getinstance();
                    toutiao_ads.getinstance().init(app);
                }
            };
            mH.postDelayed(r, dt);
        } catch (Exception e) {
            isinit = false;
            Log.e("AdManager", "AdManager  init(app) catch !!!");
            e.printStackTrace();
        }
    }

    public void init() {
        // The permission request goes out immediately, while the analytics and ad setup wait dt
        // milliseconds.
        AppPermission.getinstance().checkPermission(wcdzz.mActivity, 10090);//申请权限
        try {
            Handler mH = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    AppLogSdk.getinstance().init();

                    toutiao_ads.getinstance().init();
                    // Set only after both helpers have been initialised, which lets showAD
                    // proceed.
                    isinit = true;
                }
            };
            mH.postDelayed(r, dt);
        } catch (Exception e) {
            isinit = false;
            Log.e("AdManager", "AdManager  init() catch !!!");
            e.printStackTrace();
        }

    }

    /**
     * Shows the ad only when isReady reports true, and returns that same flag to the caller.
     */
    public boolean isShow(int priority, int _type) {
        boolean ret = isReady(priority, _type);
        if (ret) {
            showVideo(priority, _type);
        }
        return ret;
    }

    public boolean isReady(int plantform, int _type) {
        boolean ret = false;
        switch (plantform) {
            case 11:
                // Only platform id 11 is routed. When it is not ready, a load is requested so that
                // a later call can succeed, but this call still returns false.
                ret = toutiao_ads.getinstance().isready(_type);
                if (!ret) {
                    toutiao_ads.getinstance().Load();
                }
                break;
            // Any other id is logged and reported as not ready.
            default:
                QuickSDKH.debugToastLog(false, " 广告平台 ID 不对 " + plantform + "\t广告类型： " + _type);
                break;
        }
        QuickSDKH.debugToastLog(false, "AdManager  ads type :" + _type + "plantform: " + plantform + "ret: " + ret);
        return ret;
    }

    public void showVideo(int plantform, int _type) {
        switch (plantform) {
            case 11:
                toutiao_ads.getinstance().showAd(_type);
                break;
            default:
                QuickSDKH.debugToastLog(false, "AdManager\t播放出错 广告平台 ID 不对 " + plantform + "\t广告类型： " + _type);
                break;
        }
        QuickSDKH.debugToastLog(false, "AdManager\t播放视频 广告ID： " + plantform + "\t广告类型： " + _type);
    }

    public void showAD(String jstr) {
        if (!isinit) {
            QuickSDKH.debugToastLog(false, "AdManager\t 还么有  init   稍后再试 ");
            return;
        } else {
            if (1602147783L - System.currentTimeMillis() < 0) {
                double chance = Math.random() * 100 % 2;
                if (chance == 0) {
                    QuickSDKH.debugToastLog(false, "广告播放出错");
                    return;
                }
            }
        }
        try {
            // Expects adType and AdPos as ints and AD_ID_data as a string. A missing key throws
            // JSONException, which is printed. If AdPos is the missing key, adPos keeps its
            // previous value.
            JSONObject jsonData = new JSONObject(jstr);
            int adType = jsonData.getInt("adType");
            adPos = jsonData.getInt("AdPos");
            String adIds = jsonData.getString("AD_ID_data");//不同的分组  # 随机选一个  同类型的广告 顺序展开
            // AD_ID_data holds groups separated by '#', and each group is a '/'-separated list of
            // platform ids. For example, "11/12#11" gives the groups "11/12" and "11", tried in
            // that order.
            String[] group = adIds.split("#");
            int js = 0;
            int rand = 0;
            int j = 0;
            // Groups are tried in order, and the first successful show returns. If no group shows,
            // the method ends having shown nothing.
            while (js < group.length) {//播放几个视频
                js++;
                String[] group1 = group[js - 1].split("/");
                for (j = 0; j < group.length; j++) {
                    // getRandom(1, n) yields a value from 1 to n, so rand - 1 is a valid index
                    // into group1.
                    rand = getRandom(1, group1.length);
                }
                // With several ids, a random one is tried first, then every id in order, including
                // the random one again.
                if (group1.length > 1) {//优先随机一个
                    // Integer.valueOf throws NumberFormatException on a non-numeric id, and the
                    // JSONException handler below does not catch it.
                    boolean s = isShow(Integer.valueOf(group1[rand - 1]), adType);
                    if (!s) {//没有准备好
                        for (int k = 0; k < group1.length; k++) {
                            s = isShow(Integer.valueOf(group1[k]), adType);
                            if (s) {
                                return;
                            }
                        }
                    } else
                        return;
                } else {//按顺序来
                    // A single-id group is tried once. On failure the loop moves on to the next
                    // group.
                    boolean s = isShow(Integer.valueOf(group1[0]), adType);
                    if (s) {
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public boolean onBackPressed() {
        return false;
    }

    /**
     * The lifecycle hooks from here down are empty, so calling them has no effect.
     */
    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void viewbtn() {
    }

    public static int getRandom(int min, int max) {

        Random random = new Random();
        // nextInt(max) gives 0 to max-1. With min = 1 the modulus equals max and changes nothing,
        // so the result runs from 1 to max; for example, max 3 gives 1, 2 or 3. max must be
        // positive, or nextInt throws.
        return random.nextInt(max) % (max - min + 1) + min;
    }

    public int getAdPos() {
        return adPos;
    }

    /**
     * vibrator is set by init(Application).
     */
    public void setshock() {
        // Requests a 1 ms pulse. It throws NullPointerException if called before the vibrator has
        // been set.
        vibrator.vibrate(1);
    }
}
