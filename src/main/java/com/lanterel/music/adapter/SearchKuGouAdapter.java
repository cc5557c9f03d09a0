/*
 * Shows KuGou search results as song rows with the song name and singer name.
 */
package com.lanterel.music.adapter;

import android.view.View;

import com.lanterel.music.model.KuGouSearch;

/**
 * 酷狗搜索结果。
 */
public class SearchKuGouAdapter extends BaseListAdapter<KuGouSearch> {

    @Override
    protected void bindView(View view, KuGouSearch item, int position) {
        bindSong(view, item.getSongName(), item.getSingerName(), position);
    }
}
