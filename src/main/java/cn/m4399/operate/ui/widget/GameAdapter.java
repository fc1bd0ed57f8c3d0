package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.m4399.operate.device.RecommendInfo;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.List;

/**
 * The home page's recommended games, by title.
 */
public class GameAdapter extends BaseAdapter {
    private final Context context;
    private List<RecommendInfo> games;

    public GameAdapter(Context context, List<RecommendInfo> games) {
        this.context = context;
        this.games = games;
    }

    public void setData(List<RecommendInfo> games) {
        this.games = games;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_media_item"), parent, false);
        ((TextView) view.findViewById(ResourceUtils.getId("media_title"))).setText(games.get(position).getTitle());
        return view;
    }
}
