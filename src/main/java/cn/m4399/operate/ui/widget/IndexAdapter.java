package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.m4399.operate.device.IndexItem;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.List;

/**
 * The home page's function grid: each entry's icon and its title, both named by the entry.
 */
public class IndexAdapter extends RowAdapter<IndexItem> {

    public IndexAdapter(Context context, List<IndexItem> items) {
        super(context, "m4399_ope_index_item", items);
    }

    @Override
    protected void bind(View view, IndexItem item) {
        ((ImageView) view.findViewById(ResourceUtils.getId("index_item_icon"))).setImageResource(ResourceUtils.getDrawableId(item.getIcon()));
        setText(view, "index_item_text", ResourceUtils.getString(item.getKey()));
    }
}
