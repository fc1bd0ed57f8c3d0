package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.List;

/**
 * Rows of a list, each inflated from one layout and filled from its item by bind.
 */
public abstract class RowAdapter<T> extends BaseAdapter {
    private final Context context;
    private final String layout;
    /**
     * The list is held, not copied; after changing it, call notifyDataSetChanged or setData.
     */
    private List<T> items;

    protected RowAdapter(Context context, String layout, List<T> items) {
        this.context = context;
        this.layout = layout;
        this.items = items;
    }

    public void setData(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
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
        // Ids are positions, so they are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old values, so bind must set every field it may change on every
        // row.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(layout), parent, false);
        bind(view, items.get(position));
        return view;
    }

    /** Fills view, the row of item. */
    protected abstract void bind(View view, T item);

    /** Sets the text of the row's TextView idName. */
    protected static void setText(View view, String idName, CharSequence text) {
        ((TextView) view.findViewById(ResourceUtils.getId(idName))).setText(text);
    }
}
