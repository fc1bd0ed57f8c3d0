/*
 * Shows a short-lived coupon banner as a panel window over the current activity. show inflates the
 * layout, bindViews wires its buttons, and startCountdown adds the window after 1.5 seconds and
 * starts a background thread that ticks once per second. Each tick is posted to a main-looper
 * handler, which updates the close label and calls dismiss when the count reaches zero. A static
 * flag lets only one banner run its countdown at a time; dismiss clears it, whether triggered by
 * the timer, the close button or the get button.
 */
package cn.m4399.operate.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * 获取推广提醒
 */

public class HintBannerView extends LinearLayout {
    /**
     * Shared by all instances. It is set when a countdown starts and cleared in dismiss.
     */
    private static boolean isShowing = false;
    private WindowManager windowManager;
    private Activity activity;
    private TextView getButton;
    private TextView commonText;
    private TextView closeButton;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HintBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Logger.debug("GetWarnView constructor");
    }

    private Runnable countdownTask;

    /**
     * Starts at 6, so the ticks send 5, 4, 3, 2, 1 and 0, one second apart, and the label shown
     * before the first tick is countdown - 1 = 5.
     */
    private int countdown = 6;
    private Handler handler;

    {
        // Bound to the main looper so that label and window changes happen on the UI thread, while
        // the counting thread only sends messages.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // arg1 carries the remaining seconds, and 0 removes the banner.
                if (msg.what == 999) {
                    closeButton.setText(String.format(ResourceUtils.string("m4399_ope_close_count"), msg.arg1));
                    if (msg.arg1 < 1) {
                        dismiss();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Computes the banner width as a share of the screen width: two thirds in landscape, 90% in
     * portrait. For example, 1920 by 1080 gives 1280, and 1080 by 1920 gives 972.
     */
    private int getWindowWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        float multiplication;
        if (dm.widthPixels > dm.heightPixels) {
            // Landscape
            multiplication = 0.667f;
        } else {
            // Portrait
            multiplication = 0.9f;
        }

        return (int) (dm.widthPixels * multiplication);
    }


    public static void show() {
        Activity activity = SdkContext.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            // Without a usable activity there is no window to show the banner in.
            return;
        }

        HintBannerView hintBannerView = (HintBannerView) LayoutInflater.from(activity)
                .inflate(ResourceUtils.layout("m4399_ope_dialog_get_coupon"), null);
        hintBannerView.bindViews(activity);
        // When a banner is already showing, the new instance is bound but not started, so it is
        // never added to the window.
        if (!isShowing){
            hintBannerView.startCountdown();
            isShowing = true;
        }
    }


    /**
     * The flag is cleared first, so a new banner can show even if removal fails. Removing the
     * window and all pending handler work drops any queued ticks. Any exception, such as from
     * removing a view that is not attached, is only logged.
     */
    private void dismiss() {
        isShowing = false;
        try {
            windowManager.removeViewImmediate(this);
            handler.removeCallbacks(countdownTask);
            handler.removeMessages(999);
            handler.removeCallbacksAndMessages(null);
            countdownTask = null;
        } catch (Exception exception) {
            Logger.error(exception.toString());
        }
    }

    private void startCountdown() {
        // Uses the token of the activity's decor window, which a TYPE_APPLICATION_PANEL window
        // attaches to.
        final WindowManager.LayoutParams params = createLayoutParams(activity.getWindow().getDecorView().getWindowToken());

        //显示悬浮窗，延迟1.5秒

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                windowManager.addView(HintBannerView.this, params);
                new Thread(countdownTask).start();
            }
        }, 1500);

        // The delayed runnable reads countdownTask when it runs 1500 ms later, by which time this
        // assignment has been made.
        countdownTask = new Runnable() {
            @Override
            public void run() {

                while (countdown > 0) {
                    try {
                        // Decrementing before the sleep means each message carries the value after
                        // its second has passed, ending with 0.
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

    public void bindViews(Context context) {
        Logger.debug("GetWarnView create");
        // context must be an Activity. It is kept to launch UserCenterActivity and to supply the
        // window token.
        activity = (Activity) context;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        getButton = (TextView) findViewById(ResourceUtils.id("get_tv"));
        commonText = (TextView) findViewById(ResourceUtils.id("common_tv"));
        closeButton = (TextView) findViewById(ResourceUtils.id("close_tv"));
        closeButton.setText(String.format(ResourceUtils.string("m4399_ope_close_count"), countdown - 1));
        commonText.setText(ResourceUtils.string("m4399_ope_coupon_to_get"));
        getButton.setText(ResourceUtils.string("m4399_ope_coupon_go_get"));
        getButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserCenterActivity.class);
                // Opens the user center with FRG_TYPE set to 1, then removes the banner.
                intent.putExtra("FRG_TYPE", 1);
                activity.startActivity(intent);
                dismiss();
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Where a field is set twice below, the later value wins: width from getWindowWidth, 40 pixels
     * below the top, centred horizontally, translucent, with the toast animation.
     */
    protected WindowManager.LayoutParams createLayoutParams(IBinder binder) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = adjustWindowFlags(params.flags);
        params.token = binder;
        params.windowAnimations = -1;

        params.width = getWindowWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 40;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.TRANSLUCENT;
        params.setTitle("GameAssistantWindow:" + Integer.toHexString(hashCode()));
        params.windowAnimations = android.R.style.Animation_Toast;

        return params;
    }

    protected int adjustWindowFlags(int flags) {
        // Clears these focus and touch flags, then sets only FLAG_NOT_FOCUSABLE. The banner still
        // takes touches for its buttons but does not take key input or the soft keyboard away from
        // the activity.
        flags &= ~(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        return flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }
}
