/*
 * Shows XiaMi search results as song rows with the song name and artist name.
 */
package com.lanterel.music.adapter;

import android.view.View;

import com.lanterel.music.model.XiaMiSearch;

/**
 * 虾米搜索结果。
 */
public class SearchXiaMiMusicAdapter extends BaseListAdapter<XiaMiSearch> {

    @Override
    protected void bindView(View view, XiaMiSearch item, int position) {
        bindSong(view, item.getSong_name(), item.getArtist_name(), position);
    }
}
