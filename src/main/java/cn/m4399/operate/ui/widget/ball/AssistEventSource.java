package cn.m4399.operate.ui.widget.ball;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import cn.m4399.operate.ui.widget.ball.event.AssistEvent;
import cn.m4399.operate.ui.widget.ball.event.AssistEventListener;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * 把 AssistView 收到的触摸和长按变成悬浮球的事件：按下为 Touch，移动超过 touch slop 后为 Drag，
 * 拖动后抬起为 Drop，未拖动也未长按的抬起为 Click。坐标是屏幕坐标。
 */
public class AssistEventSource implements TouchHandler {
    private AssistEventListener listener;
    private Handler handler;
    /**
     * Movement of up to 8dp from the press still counts as a tap.
     */
    private final int touchSlop = ResourceUtils.dip2px(8);
    private int downX;
    private int downY;
    private boolean dragging;
    /**
     * Set only by a long press and reset only on the next press, so the lift after it gives no
     * Click.
     */
    private boolean longPressed;
    private long lastTime = -1;
    private int lastAction = -1;

    public void setListener(AssistEventListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void onLongClick() {
        // A long press during a drag is ignored.
        if (!dragging) {
            longPressed = true;
            send(AssistEvent.LongPress);
        }
    }

    /** Watches every touch and takes it from the children once a drag has begun. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        handle(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handle(event);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    private void handle(MotionEvent e) {
        // An event no child took reaches onTouchEvent after onInterceptTouchEvent: it counts once.
        if (e.getEventTime() == lastTime && e.getActionMasked() == lastAction) {
            return;
        }
        lastTime = e.getEventTime();
        lastAction = e.getActionMasked();
        int x = (int) e.getRawX();
        int y = (int) e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = false;
                longPressed = false;
                send(AssistEvent.Touch.at(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                // Once dragging, every move sends Drag, even back inside the slop.
                if (dragging || Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    send(AssistEvent.Drag.at(x, y));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag still sends Drop; a cancel never gives a Click.
                if (dragging) {
                    send(AssistEvent.Drop.at(x, y));
                } else if (!longPressed && e.getActionMasked() == MotionEvent.ACTION_UP) {
                    send(AssistEvent.Click.at(x, y));
                }
                dragging = false;
                break;
            default:
                break;
        }
    }

    private void send(final AssistEvent event) {
        if (listener == null) {
            return;
        }
        // Runs at once on the handler's thread, or when there is no handler; otherwise it is
        // posted there. With no listener the event is lost.
        if (handler == null || handler.getLooper() == Looper.myLooper()) {
            listener.changeState(event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.changeState(event);
                }
            });
        }
    }
}
