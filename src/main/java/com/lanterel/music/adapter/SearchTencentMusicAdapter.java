/*
 * Shows QQ Music search results as song rows, naming only the first singer.
 */
package com.lanterel.music.adapter;

import android.view.View;

import com.lanterel.music.model.TencentSearch;

/**
 * QQ 音乐搜索结果，歌手取第一位。
 */
public class SearchTencentMusicAdapter extends BaseListAdapter<TencentSearch> {

    @Override
    protected void bindView(View view, TencentSearch item, int position) {
        // A null or empty singer list shows an empty artist instead of failing on get(0).
        boolean noSinger = item.getSinger() == null || item.getSinger().isEmpty();
        bindSong(view, item.getSongname(), noSinger ? "" : item.getSinger().get(0).getName(), position);
    }
}
