/*
 * Shows Baidu search results as song rows with the song name and artist name.
 */
package com.lanterel.music.adapter;

import android.view.View;

import com.lanterel.music.model.SearchMusic;

/**
 * 百度搜索结果。
 */
public class SearchMusicAdapter extends BaseListAdapter<SearchMusic.Song> {

    @Override
    protected void bindView(View view, SearchMusic.Song item, int position) {
        bindSong(view, item.getSongname(), item.getArtistname(), position);
    }
}
