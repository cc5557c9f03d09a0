package com.lanterel.music.adapter;

import android.content.Context;
import android.view.View;

import com.lanterel.music.model.TodayMusic;

/**
 * 今日推荐歌曲。
 */
public class TodayMusicAdapter extends BaseListAdapter<TodayMusic> {

    /**
     * Rows inflate from the list's own context, so context is not needed beyond the signature.
     */
    public TodayMusicAdapter(Context context) {
        super();
    }

    @Override
    protected void bindView(View view, TodayMusic item, int position) {
        bindSong(view, item.getTitle(), item.getAuthor(), position);
    }
}
