package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 屏幕底部的关闭区域：拖动悬浮球时显示，悬浮球在区域内时高亮，在区域内放下即隐藏悬浮球。
 */
public class CloseAreaView extends TextView {
    private WindowManager windowManager;
    private AssistPosition position;

    public CloseAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public AssistPosition getPosition() {
        return position;
    }

    /** Adds the area as a window over the visible part of the position's touch rect. */
    public void attach(Activity activity) {
        // A fresh position is made on each attach.
        position = new AssistPosition(activity);
        Rect rect = position.getTouchRect();
        WindowManager.LayoutParams params = position.createLayoutParams(
                activity.getWindow().getDecorView().getWindowToken());
        params.x = rect.left;
        params.y = rect.top;
        params.width = rect.width();
        // Height runs from the rect's top to the screen bottom. For example, top 1700 on a 1920
        // screen gives 220.
        params.height = position.getScreenHeight() - rect.top;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(this, params);
    }

    public void highlight() {
        // Uses the selected state; only unhighlight clears it.
        setSelected(true);
    }

    public void unhighlight() {
        setSelected(false);
    }
}
