/*
 * Shows the artists of one category with avatar and name. The list passed in is the adapter's own,
 * so rows are added by appending to it and notifying.
 */
package com.lanterel.music.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterel.music.R;
import com.lanterel.music.model.ArtistListInfo;
import com.lanterel.music.utils.BitmapUtils;

import java.util.List;

/**
 * 某一类别的歌手：头像与名字，显示调用方传入（并追加）的列表。
 */
public class ArtistListTypeAdapter extends BaseListAdapter<ArtistListInfo> {

    public ArtistListTypeAdapter(List<ArtistListInfo> artists) {
        super(artists);
    }

    @Override
    protected int getLayoutId() {
        // The artist row layout replaces the song row, so bindSong is not used here.
        return R.layout.view_holder_artist;
    }

    @Override
    protected void bindView(View view, ArtistListInfo item, int position) {
        // The medium avatar image is loaded into the row's cover view.
        BitmapUtils.displayImage((ImageView) view.findViewById(R.id.iv_cover), item.getAvatar_middle());
        ((TextView) view.findViewById(R.id.tv_artist_list)).setText(item.getName());
    }
}
