/*
 * Checks three vendor-specific signals for a display cutout in turn and returns true as soon as
 * one reports it. A failing check is logged or ignored and the next one runs, so a device that
 * matches none yields false.
 */
package com.ad.sdk;

import android.os.SystemProperties;
import android.util.Log;

import com.lz.wcdzz.wcdzz;

import java.lang.reflect.Method;

public class Android_hasnotchInScteen {

    private static Android_hasnotchInScteen instance = null;

    public static Android_hasnotchInScteen getinstance() {
        if (instance == null) {
            instance = new Android_hasnotchInScteen();
        }
        return instance;
    }

    public boolean HasNotchScteen() {
        boolean ret = false;
        try {
            ClassLoader cl = wcdzz.mActivity.getClassLoader();
            // The class is loaded by reflection through the activity's class loader, so devices
            // without it fall into the ClassNotFoundException branch.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is invoked as static, so the Class object passed as receiver is ignored.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
            if (ret)
                return ret;
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        }

        try {
            // Second check: a system feature flag reported by the package manager.
            ret = wcdzz.mActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");// 有刘海
            if (ret)
                return ret;
        } catch (Exception e) {
            if (ret)
                return ret;
        }

        try {
            // Third check: a system property that equals 1 when a cutout is present. The default 0
            // gives false.
            ret = 1 == SystemProperties.getInt("ro.miui.notch", 0) ? true : false;// 有刘海
            if (ret)
                return ret;
        } catch (Exception e) {
            if (ret)
                return ret;
        }
        return ret;
    }


}
