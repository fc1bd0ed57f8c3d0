package cn.m4399.operate.control.anti;

import java.util.Map;

/**
 * What the heartbeat, the broadcasts and the dialogs tell the anti-addiction controller.
 */
interface AntiListener {
    /**
     * Each call reports one event from the heartbeat, a broadcast or a dialog.
     */
    void setPaused(boolean paused);

    void resetElapsed();

    void onBubbleShow(BubbleInfo bubbleInfo);

    void onTokenError();

    void onDialogShow(DialogInfo dialogInfo);

    void onDialogShowWithParams(AntiAuthInfo antiAuthInfo, Map<String, Object> params);

    void stopWatch();

    void scheduleCountDown(DialogInfo dialogInfo, DialogTimer timer, int countDownValue);

    void addDirtyTime(int dirtyTime);

    void onUserLeave();

    void onPopupClosed();
}
