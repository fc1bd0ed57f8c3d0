/*
 * Stand-in for the Unicom one-key login SDK's loader (not served). The SDK ships as the asset
 * uniaccount_sdk.dex, whose first line is its version; a copy is kept in the app's files, and the
 * newer one of the two is loaded. Here the SDK's classes (com.unicom.xiaowo.login) are compiled
 * with the app, so the DexClassLoader finds them through its parent.
 */
package com.unicom.xiaowo.account.shield;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dalvik.system.DexClassLoader;

public class SdkLoader {
    static final String ASSET = "uniaccount_sdk.dex";
    private static DexClassLoader loader;

    /** The loaded SDK, or null. */
    public static DexClassLoader a() {
        return loader;
    }

    public static void a(DexClassLoader sdk) {
        loader = sdk;
    }

    /** The SDK in the assets, or null. */
    public static InputStream b(Context context) {
        try {
            return context.getAssets().open(ASSET);
        } catch (IOException e) {
            return null;
        }
    }

    /** The cached copy, or null. */
    public static InputStream c(Context context) {
        try {
            return new FileInputStream(cached(context));
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] a(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The version: the first line of the SDK file. */
    public static String a(byte[] sdk) {
        if (sdk == null) {
            return null;
        }
        String text = new String(sdk);
        int end = text.indexOf('\n');
        return (end < 0 ? text : text.substring(0, end)).trim();
    }

    /** Writes the SDK to be loaded. */
    public static void a(Context context, byte[] sdk) {
        File file = working(context);
        file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(sdk);
        } catch (IOException e) {
            SdkLogger.b("write sdk error:" + e.getMessage());
        }
    }

    public static DexClassLoader a(Context context) {
        File file = working(context);
        // Code loaded at run time has to be read-only.
        file.setReadOnly();
        return new DexClassLoader(file.getPath(), context.getCodeCacheDir().getPath(), null,
                SdkLoader.class.getClassLoader());
    }

    /** Keeps the loader when the SDK's entry class is in it. */
    public static void a(Context context, DexClassLoader sdk) {
        try {
            sdk.loadClass("com.unicom.xiaowo.login.UniAuthHelper");
            loader = sdk;
        } catch (ClassNotFoundException e) {
            SdkLogger.b("sdk class missing");
            loader = null;
        }
    }

    /** Logs the loaded version. */
    public static void d(Context context) {
        try (InputStream in = new FileInputStream(working(context))) {
            SdkLogger.a("sdk version:" + a(a(in)));
        } catch (IOException e) {
            SdkLogger.b("sdk version unknown");
        }
    }

    /** Caches the loaded SDK for the next start. */
    public static void e(Context context) {
        try (InputStream in = new FileInputStream(working(context));
             FileOutputStream out = new FileOutputStream(cached(context))) {
            out.write(a(in));
        } catch (IOException e) {
            SdkLogger.b("cache sdk error:" + e.getMessage());
        }
    }

    private static File working(Context context) {
        return new File(context.getCodeCacheDir(), "uniaccount_load.dex");
    }

    private static File cached(Context context) {
        return new File(context.getFilesDir(), "uniaccount_cache.dex");
    }
}
