/*
 * A button that requests an SMS code and then counts down before it can be used again. sendSmsCode
 * disables the button and calls the manager. On success, a Timer fires every second and posts
 * message 1 to a main-looper handler. The handler updates the text and colour and decrements
 * countdownSeconds until it reaches zero. At zero, or when the request fails, the countdown is
 * stopped, the button is enabled again and the listener is told the countdown finished. Both of
 * those paths call the listener, so sendSmsCode needs a non-null one.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

import cn.m4399.operate.control.accountcenter.PhoneBindManager;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class SendSmsButton extends Button {
    /**
     * Reset to 60 before each countdown. The first tick shows 60 and leaves 59; the sixtieth tick
     * shows 1 and leaves 0; the sixty-first tick ends the countdown.
     */
    private int countdownSeconds;
    private Context context;
    private Timer timer;
    private TimerTask timerTask;
    private CountdownListener finishListener;

    public SendSmsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        countdownSeconds = 60;
    }

    /**
     * TimerTask runs on the timer's own thread, so view updates are posted through a handler on
     * the main looper.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (countdownSeconds > 0) {
                        SendSmsButton.this.setEnabled(false);
                        SendSmsButton.this.setText(String.format("\u91cd\u65b0\u83b7\u53d6(%s)", countdownSeconds));
                        SendSmsButton.this.setTextColor(context.getResources()
                                .getColor(ResourceUtils.getColorId("m4399_ope_bind_hint")));
                        countdownSeconds--;
                    } else {
                        // The timer is cancelled before the button is enabled again, so no new
                        // ticks are scheduled.
                        stopCountdown();
                        finishListener.onCountdownFinished();
                        SendSmsButton.this.setEnabled(true);
                        SendSmsButton.this.setText("\u53d1\u9001\u77ed\u4fe1");
                        SendSmsButton.this.setTextColor(context.getResources()
                                .getColor(ResourceUtils.getColorId("m4399_ope_bind_label_gray")));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void sendSmsCode(PhoneBindManager phoneBindManager, String phone, String picCode,
                            CountdownListener listener) {
        setEnabled(false);
        finishListener = listener;
        phoneBindManager.requestSmsCode(phone, picCode, new PhoneBindManager.SmsCodeCallback() {
            @Override
            public void onSmsResult(boolean success, String message) {
                if (SendSmsButton.this.context != null) {
                    if (success) {
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        };
                        // The count is reset before scheduling, so each successful request starts
                        // again from 60. A delay of 0 makes the first tick fire at once, then
                        // every 1000 ms.
                        countdownSeconds = 60;
                        timer.schedule(timerTask, 0, 1000);
                    } else {
                        // On failure there is no countdown: the button is enabled again at once
                        // and the message is shown.
                        stopCountdown();
                        setEnabled(true);
                        DialogUtils.showMessage(SendSmsButton.this.context, message);
                        finishListener.onCountdownFinished();
                    }
                }
            }
        });
    }

    /**
     * Cancels the timer and its task when they are set; the null checks let it run when no
     * countdown is active.
     */
    public void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timer = null;
        }
    }

    public interface CountdownListener {
        void onCountdownFinished();
    }
}
