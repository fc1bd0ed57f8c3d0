package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.View;

import cn.m4399.operate.device.VideoInfo;

import java.util.List;

/**
 * The home page's videos, by title.
 */
public class VideoAdapter extends RowAdapter<VideoInfo> {

    public VideoAdapter(Context context, List<VideoInfo> videos) {
        // Shares the media row layout with GameAdapter; only the title is filled.
        super(context, "m4399_ope_media_item", videos);
    }

    @Override
    protected void bind(View view, VideoInfo video) {
        setText(view, "media_title", video.getTitle());
    }
}
