package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * The recharge pages' title bar: back (icon and title) on the left, an action on the right.
 */
public class RechargeNavBarView extends LinearLayout {
    private final View icon;
    private final TextView leftText;
    private final TextView rightText;

    public RechargeNavBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated into this bar itself, so the lookups below find the inflated children.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_rec_nav_bar"), this, true);
        icon = findViewById(ResourceUtils.getViewId("nav_icon"));
        leftText = (TextView) findViewById(ResourceUtils.getViewId("nav_left"));
        rightText = (TextView) findViewById(ResourceUtils.getViewId("nav_right"));
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setIconVisible(boolean visible) {
        icon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightVisible(boolean visible) {
        // GONE, so the right text takes no room.
        rightText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * This overloads View.setOnClickListener with a different parameter, so the bar itself gets no
     * click listener. The icon and the left text share one listener, so either one means back.
     * Each call replaces the listeners set before.
     */
    public void setOnClickListener(final OnNavClickListener listener) {
        OnClickListener left = new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeftClick();
            }
        };
        icon.setOnClickListener(left);
        leftText.setOnClickListener(left);
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightClick();
            }
        });
    }

    /**
     * onRightClick runs only on a tap of the right text, which needs it visible.
     */
    public interface OnNavClickListener {
        void onLeftClick();

        void onRightClick();
    }

    /** The same listener under the main page's names: back on the left, help on the right. */
    public interface NavListener extends OnNavClickListener {
        void onBackClick();

        void onHelpClick();

        @Override
        default void onLeftClick() {
            onBackClick();
        }

        @Override
        default void onRightClick() {
            onHelpClick();
        }
    }
}
