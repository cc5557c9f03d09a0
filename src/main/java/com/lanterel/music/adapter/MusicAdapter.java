package com.lanterel.music.adapter;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lanterel.music.R;
import com.lanterel.music.model.Music;

/**
 * 本地歌曲（本地音乐与下载），正在播放的一行标题用主题色标出。
 */
public class MusicAdapter extends BaseListAdapter<Music> {
    private int mPlayingPosition = -1;

    /**
     * -1 marks no row.
     */
    public void setPlayingPosition(int position) {
        mPlayingPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(View view, Music item, int position) {
        bindSong(view, item.getTitle(), item.getArtist(), position);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        // The row's own title colour is kept in the tag so a recycled row can get it back.
        if (title.getTag() == null) {
            title.setTag(title.getTextColors());
        }
        title.setTextColor(position == mPlayingPosition
                ? ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.colorPrimary))
                : (ColorStateList) title.getTag());
    }
}
