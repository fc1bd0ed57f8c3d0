package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.View;

import cn.m4399.operate.device.RecommendInfo;

import java.util.List;

/**
 * The home page's recommended games, by title.
 */
public class GameAdapter extends RowAdapter<RecommendInfo> {

    public GameAdapter(Context context, List<RecommendInfo> games) {
        // Shares the media row layout with VideoAdapter; only the title is filled.
        super(context, "m4399_ope_media_item", games);
    }

    @Override
    protected void bind(View view, RecommendInfo game) {
        setText(view, "media_title", game.getTitle());
    }
}
