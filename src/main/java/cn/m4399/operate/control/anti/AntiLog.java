/*
 * Logs anti-addiction messages through the SDK Logger. When debug mode is on, it also appends
 * timestamped lines to AntiLog.txt in the app's external files directory. All settings are fixed
 * in the static initializer, so the context and config seen when the class first loads decide file
 * logging for the rest of the process.
 */
package cn.m4399.operate.control.anti;

import android.content.Context;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.utils.common.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// logger for debugging
class AntiLog {
    private static final SimpleDateFormat dateFormat;
    private static final ExecutorService logExecutor;

    private static final String logFile;
    private static final boolean debugEnabled;

    static {
        Context context = SdkContext.getInstance().getContext();
        logFile = context == null ? null : context.getExternalFilesDir("") + File.separator
                + "AntiLog.txt";
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        // File logging needs both a path and a config with debug enabled; otherwise the executor
        // and date format stay null and no write is queued.
        debugEnabled = (logFile != null) && config != null && config.isDebugEnabled();
        // One writer thread: the date format is not thread-safe, and the lines keep their order
        logExecutor = debugEnabled ? Executors.newSingleThreadExecutor() : null;
        dateFormat = debugEnabled ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA) : null;
    }

    static void log(final String format, final Object... args) {
        try {
            if (debugEnabled) {
                // In debug mode messages go to logAlways; otherwise they go to the Logger's
                // normal, possibly filtered, path.
                Logger.logAlways(format, args);
            } else {
                Logger.log(format, args);
            }
            // An empty format is still sent to the Logger but never written to the file.
            if (debugEnabled && !TextUtils.isEmpty(format)) {
                // The arguments are captured by reference and formatted later on the writer
                // thread, so mutable arguments show their state at write time.
                logExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        writeLog(format, args);
                    }
                });
            }
            // 防止日志异常影响游戏
        } catch (Throwable ignored) {
        }
    }

    private static void writeLog(String format, Object... args) {
        OutputStreamWriter outputStreamWriter = null;
        try {
            if (null != args) {
                // Formatting is skipped only when args is null; a format error throws, and the
                // line is then dropped silently.
                format = String.format(format, args);
            }
            // Each line opens the file in append mode and closes it in finally, so no handle stays
            // open between messages.
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(logFile, true));
            outputStreamWriter.write(dateFormat.format(new Date()));
            outputStreamWriter.write(" : ");
            outputStreamWriter.write(format);
            outputStreamWriter.write("\n");
            outputStreamWriter.flush();
        } catch (Throwable t) {
        } finally {
            if (null != outputStreamWriter) {
                try {
                    outputStreamWriter.close();
                } catch (Throwable t) {
                }
            }
        }
    }
}
