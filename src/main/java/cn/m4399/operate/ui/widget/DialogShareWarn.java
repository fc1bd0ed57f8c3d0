/*
 * Shows a small popup at the top right of the current top activity with a message and a button
 * that opens the share dialog, and closes it on its own after a countdown. showIfNeeded builds the
 * dialog and calls startCountdown. That shows the dialog after 600 ms and starts a background
 * thread that posts one tick per second to a main-looper handler, which updates the close label
 * and dismisses the dialog at zero. The static warnShown flag stops a second countdown from
 * starting while one is running; dismiss clears it. Touch-closes are counted per user in SDK
 * storage, and after more than two a no-warn option appears that stores Integer.MAX_VALUE as the
 * count.
 */
package cn.m4399.operate.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.screenshot.ShareDialog;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class DialogShareWarn extends Dialog {

    /**
     * Shared across instances. It is true once showIfNeeded has started a countdown, and false
     * again after any dismiss, including the automatic one at zero.
     */
    private static boolean warnShown;
    private TextView messageView;
    private TextView shareButton;
    private TextView closeView;
    private TextView noWarnView;
    private Activity activity;
    private String userKey;
    /**
     * Seconds left. The worker decrements it before each one-second sleep, so the ticks carry 8,
     * 7, down to 0.
     */
    private int countdown = 9;
    private Runnable countdownTask;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 999 is a countdown tick whose arg1 is the seconds left. The tick carrying 0
            // dismisses the dialog and clears all pending callbacks and messages, so nothing runs
            // after it.
            if (msg.what == 999) {
                closeView.setText(String.format(ResourceUtils.getString("m4399_ope_close_count"), msg.arg1));
                if (msg.arg1 < 1) {
                    dismiss();
                    handler.removeCallbacks(countdownTask);
                    handler.removeMessages(999);
                    handler.removeCallbacksAndMessages(null);
                    countdownTask = null;
                }
            }
            super.handleMessage(msg);
        }
    };

    public DialogShareWarn(Context context) {
        super(context, ResourceUtils.getStyle("m4399GreetingDialogStyle"));
        // showIfNeeded passes only a running activity.
        activity = (Activity) context;
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
                ResourceUtils.getLayout("m4399_ope_dialog_share_banner"), null, false);
        messageView = (TextView) layout.findViewById(ResourceUtils.getId("common_tv"));
        shareButton = (TextView) layout.findViewById(ResourceUtils.getId("get_tv"));
        closeView = (TextView) layout.findViewById(ResourceUtils.getId("close_tv"));
        noWarnView = (TextView) layout.findViewById(ResourceUtils.getId("no_warn"));
        // Shows the value the first tick will carry, 8, so the label does not jump when the ticks
        // begin.
        closeView.setText(String.format(ResourceUtils.getString("m4399_ope_close_count"), countdown - 1));
        setContentView(layout);

        messageView.setText(ResourceUtils.getString("m4399_ope_has_already_screenshot"));
        shareButton.setText(ResourceUtils.getString("m4399_ope_screenshot_click_share"));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ShareDialog.show(activity, false);
            }
        });
        // The uid keys the per-user close count. An empty uid keeps the no-warn option hidden in
        // showNoWarnIfNeeded.
        userKey = SdkContext.get().getAccount().getUid();
        showNoWarnIfNeeded();
    }

    /**
     * Every close path ends here, so clearing warnShown here lets showIfNeeded start a new popup
     * afterwards.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        warnShown = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // dismiss dialog when click anywhere
        dismiss();
        // count how many times the user closed the dialog
        int curWarnShowTimes = getClosedCount(userKey);
        // A stored Integer.MAX_VALUE marks the no-warn choice and is left as it is, which also
        // keeps the +1 from overflowing.
        if (curWarnShowTimes < Integer.MAX_VALUE) {
            curWarnShowTimes += 1;
            Logger.info("share warn dialog closed count：" + curWarnShowTimes);
            SdkContext.get().putValue("USER_SCREEN_WARN" + userKey, curWarnShowTimes + "");
        }

        return super.onTouchEvent(event);
    }

    /**
     * A new dialog is built on every call, but its countdown, and so the popup itself, starts only
     * when no other warning is running.
     */
    public static void showIfNeeded() {
        // not show share warn when showing share dialog
        if (ShareDialog.showing) {
            return;
        }
        Activity act = SdkContext.get().getTopActivity();
        DialogShareWarn warn;
        // Without a usable top activity there is no window to show the warning in.
        if (act == null || act.isFinishing()) {
            return;
        } else {
            warn = new DialogShareWarn(act);
        }
        if (!warnShown) {
            warn.startCountdown();
            warnShown = true;
        }
    }

    /**
     * The option appears once three touch-closes have been recorded, because getClosedCount then
     * returns 3, which is greater than 2.
     */
    private void showNoWarnIfNeeded() {
        if (!TextUtils.isEmpty(userKey) && getClosedCount(userKey) > 2) {
            noWarnView.setVisibility(View.VISIBLE);
            findViewById(ResourceUtils.getId("center_line")).setVisibility(View.VISIBLE);
            noWarnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    SdkContext.get().putValue("USER_SCREEN_WARN" + userKey, Integer.MAX_VALUE + "");
                }
            });
        }
    }

    /**
     * Places the window at the top-right corner, 10 px in from each edge, sized to its content, as
     * a sub-window over the activity.
     */
    private void setWindowParams() {
        Window window = getWindow();
        window.setWindowAnimations(ResourceUtils.getStyle("m4399DialogAnimation"));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 10;
        params.y = 10;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.type = WindowManager.LayoutParams.FIRST_SUB_WINDOW;
        params.format = PixelFormat.TRANSLUCENT;
        window.setAttributes(params);
    }

    /**
     * Parses the stored string, with "0" as the default when nothing is stored for this user.
     */
    public static int getClosedCount(String userKey) {
        return Integer.parseInt(SdkContext.get().getValue("USER_SCREEN_WARN" + userKey, "0"));
    }

    /**
     * The delayed runnable reads countdownTask when it runs 600 ms later, after the assignment
     * below, so it starts the thread with the finished task.
     */
    public void startCountdown() {
        setWindowParams();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
                new Thread(countdownTask).start();
            }
        }, 600);
        countdownTask = new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. Each pass sleeps a second and then hands the new value
                // to the handler, which makes all the view updates.
                while (countdown > 0) {
                    try {
                        countdown--;
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.obtainMessage(999, countdown, 0).sendToTarget();
                }
            }
        };
    }
}
