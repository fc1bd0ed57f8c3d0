package cn.m4399.operate.ui.widget.ball;

import android.view.MotionEvent;

/**
 * AssistView 把长按和触摸交给它处理。
 */
public interface TouchHandler {
    void onLongClick();

    /**
     * Returning true takes the gesture away from the view's children, as in Android's own touch
     * dispatch.
     */
    boolean onInterceptTouchEvent(MotionEvent event);

    boolean onTouchEvent(MotionEvent event);
}
