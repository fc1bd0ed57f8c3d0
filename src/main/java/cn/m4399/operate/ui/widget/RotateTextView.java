package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字可旋转的 TextView：悬浮球停靠在左右边缘时，ping 值沿边缘竖排。
 */
public class RotateTextView extends TextView {
    private int degrees;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegrees(int degrees) {
        this.degrees = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Turns about the centre, so text keeps its place. save and restore keep the turn out of
        // later drawing.
        canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
