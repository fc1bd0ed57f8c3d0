package cn.m4399.operate.control.anti;

import android.view.MotionEvent;

/**
 * Receives the touches on an anti-addiction dialog.
 */
public interface AntiTouchListener {
    /**
     * getRawX and getRawY are screen coordinates, which BallTouchListener compares with the ball's
     * position.
     */
    void onTouch(MotionEvent event);
}
