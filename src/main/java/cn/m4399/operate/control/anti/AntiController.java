/*
 * Tracks anti-addiction online time for the logged-in user by counting seconds locally, sending
 * heartbeats through HeartbeatRequester and showing dialogs and bubbles through a DialogWatcher.
 * AntiBroadcast's 5-second reports drive the counter through setPaused. A heartbeat is posted
 * whenever the count crosses a multiple of the server interval. Server replies come back through
 * the AntiListener methods, which may show prompts or switch to a CountDown. The CountDown ticks
 * every 5 seconds and ends with a final dialog and the timed-out state. start begins a session
 * only when the user id changed; destroy ends it.
 */
package cn.m4399.operate.control.anti;

import android.app.Dialog;
import android.text.TextUtils;

import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.Scheduler;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a facade of anti-addiction module. It controls all the antiaddiction tasks such as
 * countdown, dialog, bubble.
 */
public class AntiController extends AntiBase implements AntiListener {
    // 调度常规任务
    private final Scheduler scheduler = new Scheduler();
    // 已用在线时间（秒）
    private int elapsedTime = 1;
    // 在线时间是否到达时间限制
    private boolean timedOut;
    // 是否仍在监控中
    private boolean watching = true;
    // 是否处于暂停状态
    private boolean paused;
    // 在线时间轮询校准值（秒）
    private int checkOffset = 5;

    // Countdown when has time to use
    private CountDown countDown;

    // Ticker
    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // Sends the cumulative elapsed seconds as the duration; the requester skips the send
            // while a dialog awaits confirmation.
            heartbeat.requestHeartbeat(elapsedTime);
        }
    };

    // Auxiliaries
    private final DialogWatcher dialogWatcher = new DialogWatcherImpl(this);
    private final HeartbeatRequester heartbeat = new HeartbeatRequester(this);
    private final AntiBroadcast antiBroadcast = new AntiBroadcast(this);
    // list containing dialogs built by SDK, keyed by tag
    private volatile Map<String, Dialog> dialogs;

    /**
     * Pause reporting starts at construction, so setPaused runs every 5 seconds independently of
     * start and destroy.
     */
    AntiController() {
        // 启动后台状态上报
        antiBroadcast.scheduleReport();
        dialogs = new HashMap<>();
    }

    // 设置时间溢出（时间耗尽）
    private void markTimedOut() {
        // Besides blocking later bubbles and dialogs, timing out posts one immediate heartbeat
        // with the current elapsed count.
        timedOut = true;
        scheduler.post(tickTask);
    }

    @Override
    public Map<String, Dialog> getDialogs() {
        return dialogs;
    }

    @Override
    public void restart() {
        // destroy resets the requester's uid to -1, so the following start sees a changed user and
        // begins a new session whenever a uid is available.
        destroy();
        start();
    }

    /**
     * 创建新的计时，包括本地计数和向服务器请求心跳
     */
    @Override
    public void start() {
        // 用户未变化时不重新开始
        if (!heartbeat.refreshUid()) {
            // Returns without resetting anything when the uid is empty or unchanged, so repeated
            // start calls for the same user keep the running count.
            return;
        }
        AntiLog.log("start watch");
        // 从广播中获取后台，灭屏信号
        antiBroadcast.registerReceiver();
        // 取消之前的计划
        scheduler.cancelAll();
        // 重置弹窗监视器
        dialogWatcher.dismissCurrent();

        // The new session begins at 1 second and posts its first heartbeat immediately, after
        // earlier scheduled tasks were cancelled.
        elapsedTime = 1;
        timedOut = false;
        watching = true;
        heartbeat.setUseCountdown(false);
        scheduler.post(tickTask);
    }

    @Override
    public void addDialog(String tag, Dialog dialog) {
        dialogs.put(tag, dialog);
    }

    @Override
    public void resetElapsed() {
        // Called when a pending dialog is confirmed, so counting restarts from 1 for the next
        // interval.
        elapsedTime = 1;
    }

    @Override
    public void onTokenError() {
        destroy();
    }

    @Override
    public void clearPendingRequest() {
        heartbeat.cancelPending();
    }

    @Override
    public void destroy() {
        AntiLog.log("anti destroy");
        if (null != countDown) {
            countDown.cancel();
        }

        stopWatch();
        // timedOut stays true until the next start, so dialogs and bubbles arriving afterwards are
        // dropped; counts and heartbeats also stop because watching is false.
        timedOut = true;
        elapsedTime = -1;
        heartbeat.reset();
    }

    @Override
    public void startDialogWatch() {
        dialogWatcher.dismissCurrent();
    }

    @Override
    public void setPaused(boolean paused) {
        // CountDown.run also reads this flag, so a paused app neither advances the local count nor
        // consumes countdown time.
        this.paused = paused;
        if (paused) {
            // 暂停时不计时
            return;
        }

        // 恢复后继续
        elapsedTime += checkOffset;
        // While watching, each resumed report also adds the offset to the persisted per-uid count,
        // which holds time not yet acknowledged by the server.
        if (watching) {
            AntiPrefs.addCount(heartbeat.getUid(), checkOffset);
            // 时间已经达到心跳发送（本地计数中）
            AntiLog.log("timeLast=%s,interval=%s,offset=%s",
                    elapsedTime, heartbeat.interval, checkOffset);
            // Posts one heartbeat per interval crossing. Example with interval 300 and offset 5:
            // elapsedTime runs 1, 6, …, 296, 301; 301 % 300 = 1 < 5 triggers a heartbeat, while
            // 306 % 300 = 6 does not.
            if (elapsedTime % heartbeat.interval < checkOffset) {
                scheduler.post(tickTask);
            }
        }
    }

    @Override
    public void stopWatch() {
        // Resumed reports still advance elapsedTime after this, but they neither persist counts
        // nor post heartbeats.
        heartbeat.setUseCountdown(false);
        watching = false;
    }

    @Override
    public void onUserLeave() {
        // 用户退出或切换账号，本账号的计时结束
        destroy();
    }

    @Override
    public void onPopupClosed() {
        // 弹窗已确认，恢复心跳
        heartbeat.cancelPending();
    }

    @Override
    public void addDirtyTime(int dirtyTime) {
        // Adds seconds persisted before the first token arrived and reports them at once; the
        // requester drops the reply to this heartbeat.
        elapsedTime += dirtyTime;
        scheduler.post(tickTask);
        AntiLog.log("dirtyTime=%s,timeLast=%s", dirtyTime, elapsedTime);
    }

    @Override
    public void onBubbleShow(BubbleInfo bubbleInfo) {
        AntiLog.log("onBubbleShow->isTimeOut=%s,%s", bubbleInfo, timedOut);
        // A bubble is shown only when it has text and the session has not timed out.
        if (!TextUtils.isEmpty(bubbleInfo.getText()) && !timedOut) {
            dialogWatcher.showBubbleInUI(bubbleInfo);
        }
    }

    @Override
    public void onDialogShow(DialogInfo dialogInfo) {
        // After timeout a dialog request is dropped and also ends watching.
        if (timedOut) {
            AntiLog.log("onDialogShow->dialog show but timeout is true");
            watching = false;
            return;
        }

        boolean show = true;
        // 仅首次安装时展示的弹窗，展示后记录标志
        if (dialogInfo.isFirstInstallOnly()) {
            SdkContext sc = SdkContext.getInstance();
            String key = sc.getUser().getUid() + "_FIRST_INSTALL";
            // The flag is written on every call, so a first-install-only dialog is shown only the
            // first time for this uid; a skipped dialog ends any pending wait at once.
            show = !sc.getBoolean(key, false);
            sc.putBoolean(key, true);
        }

        AntiLog.log("onDialogShow->show=%s,dialog=%s", show, dialogInfo);
        if (show) {
            dialogWatcher.showDialogInUI(dialogInfo);
            return;
        }

        // 不展示弹框时，直接结束等待状态
        heartbeat.cancelPending();
    }

    @Override
    public void onDialogShowWithParams(AntiAuthInfo antiAuthInfo, Map<String, Object> map) {
        // Uses the same timeout and first-install gating as onDialogShow, but shows the auth
        // dialog with the server's extra parameters.
        if (timedOut) {
            AntiLog.log("onDialogShow->dialog show but timeout is true");
            watching = false;
            return;
        }

        boolean show = true;
        // 仅首次安装时展示的弹窗，展示后记录标志
        if (antiAuthInfo.isFirstInstallOnly()) {
            SdkContext sc = SdkContext.getInstance();
            String key = sc.getUser().getUid() + "_FIRST_INSTALL";
            show = !sc.getBoolean(key, false);
            sc.putBoolean(key, true);
        }

        AntiLog.log("onDialogShow->show=%s,dialog=%s", show, antiAuthInfo);
        if (show) {
            dialogWatcher.showAntiAuthDialog(antiAuthInfo, map);
            return;
        }

        // 不展示弹框时，直接结束等待状态
        heartbeat.cancelPending();
    }

    /**
     * Schedule a countdown to check the anti-time each 5 seconds.
     *
     * @param dialogInfo     Holds info to show a dialog.
     * @param timer          Strategy to open the countdown.
     * @param countDownValue Initial countdown
     */
    @Override
    public void scheduleCountDown(DialogInfo dialogInfo, DialogTimer timer, int countDownValue) {
        // Only one countdown runs at a time: the previous one is stopped and unscheduled before
        // the new one is posted every 5000 ms.
        if (null != countDown) {
            countDown.cancel();
        }
        countDown = new CountDown(dialogInfo, timer, countDownValue);
        // 每5s执行一次
        scheduler.postRepeating(countDown, 5000L);
    }

    // 倒计时，仅在可用时，每隔5秒运行一次
    private class CountDown implements Runnable {
        // 倒计时提示参数
        private final DialogInfo dialogInfo;
        // 倒计时计划
        private final DialogTimer dialogTimer;
        // 可用剩余时间，当前计时
        private int remaining;
        // 倒计时停止标识
        private boolean stopped;

        CountDown(DialogInfo dialogInfo, DialogTimer dialogTimer, int remaining) {
            this.dialogInfo = dialogInfo;
            this.dialogTimer = dialogTimer;
            this.remaining = remaining;
        }

        /**
         * Setting stopped as well as unscheduling makes a run that is already in progress on the
         * next tick do nothing.
         */
        void cancel() {
            stopped = true;
            remaining = 0;
            scheduler.cancel(this);
        }

        @Override
        public void run() {
            // 已经停止，或暂停 跳过
            if (stopped || paused) {
                return;
            }

            // Each unpaused tick consumes 5 seconds; for example, a starting value of 60 becomes
            // 55 on the first counted tick.
            remaining -= 5;
            AntiLog.log("count down remain =%s", remaining);
            // A positive index shows the matching bubble from the timer if it has one; index 0
            // shows the final dialog, stops this countdown and marks timeout; a negative index
            // does nothing.
            int index = AgeUtils.findThreshold(remaining, dialogTimer.getTips());
            if (index > 0) {
                // 计算提示进度
                BubbleInfo bubbleInfo = dialogTimer.getBubble(index);
                if (null != bubbleInfo) {
                    dialogWatcher.showBubbleInUI(bubbleInfo);
                }
            } else if (index == 0) {
                dialogWatcher.showDialogInUI(dialogInfo);
                stopped = true;
                markTimedOut();
            }
        }
    }
}
