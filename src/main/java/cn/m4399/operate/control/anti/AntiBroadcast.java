/*
 * Decides every 5 seconds whether anti-addiction timing should count as paused, and reports that
 * to an AntiListener through setPaused. The app counts as paused when a screen-off flag is set or
 * when its own process is not in the foreground. scheduleReport starts the repeating report.
 * registerReceiver installs the broadcast receiver on the application context, at most once.
 * Screen-off then sets the shared flag and user-present (unlock) clears it. Before registration
 * the flag stays false, so only the process check applies.
 */
package cn.m4399.operate.control.anti;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.Scheduler;

import java.util.List;

// 防沉迷广播接收器，接收灭屏和解锁广播，并定时上报前后台状态
class AntiBroadcast {
    // 后台广播信号
    private boolean screenOff = false;

    private Scheduler scheduler = new Scheduler();
    // 后台状态定时上报任务
    private Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            Context context = SdkContext.getInstance().getContext();
            // Without a context only the broadcast flag decides; with one, screen off or a
            // non-foreground process each count as background.
            boolean background = screenOff;

            if (null != context) {
                background = screenOff || isAppInBackground(context);
            }
            AntiLog.log("send heart background = %s", background);
            // Each false report makes AntiController add its 5-second offset to the online time,
            // so this period and that offset must stay equal.
            callback.setPaused(background);
        }
    };
    private boolean receiverRegistered = false;

    private final AntiListener callback;

    AntiBroadcast(AntiListener callback) {
        this.callback = callback;
    }

    /**
     * 开启后台状态定时上报
     */
    void scheduleReport() {
        // The 5000 ms period pairs with the 5-second checkOffset that AntiController.setPaused
        // adds per unpaused report.
        scheduler.postRepeating(reportTask, 5000L);
    }

    /**
     * 判断App是否在后台运行
     *
     * @return 后台运行
     */
    private static boolean isAppInBackground(Context context) {
        ActivityManager activityManager;
        List<ActivityManager.RunningAppProcessInfo> appProcesses;
        // Defaults to foreground: the result is false when the service is missing, when the own
        // process is not listed, or when any call throws.
        boolean background = false;

        try {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (null == activityManager) {
                return false;
            }

            appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    // Any importance other than IMPORTANCE_FOREGROUND, such as visible or cached,
                    // counts as background.
                    background = (appProcess.importance !=
                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                    break;
                }
            }
        } catch (Throwable ignored) {
        }
        return background;
    }

    /**
     * 注册广播接受者，包括解锁和息屏广播
     */
    void registerReceiver() {
        IntentFilter intentFilter;
        AntiBroadcastReceiver receiver;

        // The flag is set only after a context is found, so a call made before a context exists
        // can succeed on a later call.
        if (receiverRegistered) {
            return;
        }

        Context context = SdkContext.getInstance().getContext();
        if (null == context) {
            return;
        }

        receiverRegistered = true;
        // 黑屏灭屏
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        receiver = new AntiBroadcastReceiver();

        context.getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    // 防沉迷广播接收器
    @SuppressWarnings("unused")
    public class AntiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ignored, Intent intent) {
            String action = intent.getAction();
            // Only the two filtered actions change the flag; screen-on without unlocking leaves it
            // true.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 灭屏，息屏
                screenOff = true;
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // 手机解锁
                screenOff = false;
            }
        }
    }
}
