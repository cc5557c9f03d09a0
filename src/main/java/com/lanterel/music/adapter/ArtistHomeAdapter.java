/*
 * Shows an artist's songs as song rows with title and author. The list passed in is the adapter's
 * own, so appending to it and notifying adds rows.
 */
package com.lanterel.music.adapter;

import android.view.View;

import com.lanterel.music.model.ArtistSongList;

import java.util.List;

/**
 * 歌手主页的歌曲，显示调用方传入（并追加）的列表。
 */
public class ArtistHomeAdapter extends BaseListAdapter<ArtistSongList> {

    public ArtistHomeAdapter(List<ArtistSongList> songs) {
        super(songs);
    }

    @Override
    protected void bindView(View view, ArtistSongList item, int position) {
        bindSong(view, item.getTitle(), item.getAuthor(), position);
    }
}
