package cn.m4399.operate.control.anti;

import android.view.MotionEvent;

import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.widget.ball.AssistBallManager;
import cn.m4399.operate.ui.widget.ball.AssistPosition;
import cn.m4399.operate.ui.widget.ball.event.AssistEvent;

/**
 * Lets taps on an open dialog still reach the floating ball underneath it: DialogWatcherImpl's
 * touchListener.
 */
class BallTouchListener implements AntiTouchListener {
    private final DialogWatcherImpl watcher;

    BallTouchListener(DialogWatcherImpl watcher) {
        this.watcher = watcher;
        // The listener hooks itself into the watcher, so constructing it is enough.
        watcher.touchListener = this;
    }

    @Override
    public void onTouch(MotionEvent e) {
        // bubbleSize is read on every touch, so a later size set on the watcher takes effect at
        // once.
        int bubbleSize = watcher.bubbleSize;
        AssistBallManager manager = SdkContext.getInstance().getAssistBallManager();
        // With no ball manager or ball position, touches are dropped.
        if (manager == null) return;

        AssistPosition holder = manager.getAssistPosition();
        if (holder == null) return;

        // The hit box runs from a third of bubbleSize left of and above the ball to a full
        // bubbleSize right of and below it. At 300 px that is thumbX-100 to thumbX+300. While
        // bubbleSize is still 0 the box is empty and nothing is forwarded.
        int x = (int) e.getRawX();
        int y = (int) e.getRawY();
        int thumbX = holder.getPosX();
        int thumbY = holder.getPosY();
        // forward touches that land on the floating ball's area
        if (x > thumbX - bubbleSize / 3 && x < thumbX + bubbleSize &&
                y > thumbY - bubbleSize / 3 && y < thumbY + bubbleSize) {
            // The touch is passed on at the same raw screen point; a touch exactly on an edge of
            // the box is not passed on.
            manager.changeState(AssistEvent.Touch.at(x, y));
        }
    }
}
