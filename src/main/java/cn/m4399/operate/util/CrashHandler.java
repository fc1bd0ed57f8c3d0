package cn.m4399.operate.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the SDK's crash logs (m4399OperateSDK*.txt) wait to be uploaded.
 */
public class CrashHandler {
    /**
     * Resolved once, when the class loads, under external storage.
     */
    public static final String LOG_DIR = new File(Environment.getExternalStorageDirectory(), "m4399OperateSDK/log").getPath();
}
