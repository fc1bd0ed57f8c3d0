package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * One row of the settings page: a title, a content on the right and an arrow.
 */
public class UserCenterItemView extends RelativeLayout {
    private final TextView titleView;
    private final TextView contentView;

    public UserCenterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_usercenter_item"), this);
        titleView = (TextView) findViewById(ResourceUtils.getId("item_title"));
        contentView = (TextView) findViewById(ResourceUtils.getId("item_content"));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Keeps any colour an earlier two-argument call set.
     */
    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setContent(String content, int color) {
        contentView.setText(content);
        contentView.setTextColor(color);
    }

    /**
     * Takes VISIBLE, INVISIBLE or GONE.
     */
    public void setArrowVisible(int visibility) {
        findViewById(ResourceUtils.getId("item_arrow")).setVisibility(visibility);
    }
}
