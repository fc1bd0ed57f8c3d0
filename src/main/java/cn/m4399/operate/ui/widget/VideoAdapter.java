package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.m4399.operate.device.VideoInfo;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.List;

/**
 * The home page's videos, by title.
 */
public class VideoAdapter extends BaseAdapter {
    private final Context context;
    private List<VideoInfo> videos;

    public VideoAdapter(Context context, List<VideoInfo> videos) {
        this.context = context;
        this.videos = videos;
    }

    public void setData(List<VideoInfo> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_media_item"), parent, false);
        ((TextView) view.findViewById(ResourceUtils.getId("media_title"))).setText(videos.get(position).getTitle());
        return view;
    }
}
