package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.device.IndexItem;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.List;

/**
 * The home page's function grid: each entry's icon and its title, both named by the entry.
 */
public class IndexAdapter extends BaseAdapter {
    private final Context context;
    private final List<IndexItem> items;

    public IndexAdapter(Context context, List<IndexItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_index_item"), parent, false);
        IndexItem item = items.get(position);
        ((ImageView) view.findViewById(ResourceUtils.getId("index_item_icon"))).setImageResource(ResourceUtils.getDrawableId(item.getIcon()));
        ((TextView) view.findViewById(ResourceUtils.getId("index_item_text"))).setText(ResourceUtils.getString(item.getKey()));
        return view;
    }
}
