package cn.m4399.operate.control.anti;

import java.util.Map;

/**
 * Shows the anti-addiction dialogs and the countdown banner.
 */
interface DialogWatcher {
    void showDialogInUI(DialogInfo info);

    void showAntiAuthDialog(AntiAuthInfo info, Map<String, Object> params);

    void showBubbleInUI(BubbleInfo info);

    void dismissCurrent();
}
