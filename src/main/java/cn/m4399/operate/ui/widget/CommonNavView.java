package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Navigation bar of the user-center pages: a back title on the left, a button on the right and an
 * optional customer-service icon.
 */
public class CommonNavView extends LinearLayout {
    private final TextView leftText;
    private final TextView rightButton;
    private INavListener listener;

    public interface INavListener {
        void onLeftClick();

        void onRightClick();
    }

    /**
     * Children of the inflated bar are looked up here, so the layout must hold nav_left and
     * nav_right.
     */
    public CommonNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_nav_view"), this);
        leftText = (TextView) findViewById(ResourceUtils.getId("nav_left"));
        rightButton = (TextView) findViewById(ResourceUtils.getId("nav_right"));
        leftText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set or replaced after
                // construction; taps before then do nothing.
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    /**
     * Also shows the button, so it undoes an earlier hideRightButton.
     */
    public void setRightButton(String text) {
        rightButton.setText(text);
        rightButton.setVisibility(VISIBLE);
    }

    public void hideRightButton() {
        rightButton.setVisibility(GONE);
    }

    /**
     * Only shows the icon; nothing here hides it again.
     */
    public void enableCustomerService() {
        findViewById(ResourceUtils.getId("customerServiceImg")).setVisibility(VISIBLE);
    }

    public void setINavListener(INavListener listener) {
        this.listener = listener;
    }
}
