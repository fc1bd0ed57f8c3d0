/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: assets, permission and SDK checks, and the hook of old systems.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

public class Utils {

    /** The asset's text, trimmed; null when there is no such asset. */
    public static String readAssetString(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isSdkAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    /** Replaces the static field of owner with a proxy of the interface that reports to callback. */
    public static void installProxy(Class<?> owner, ActivityManagerCallback callback, String field, String iface)
            throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        callback.target = f.get(null);
        Class<?> type = Class.forName(iface);
        f.set(null, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, callback));
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
