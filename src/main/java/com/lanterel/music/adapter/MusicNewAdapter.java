/*
 * Shows BmobMusic tracks with a title, an "artist-album" subtitle and a cover, reusing the
 * adapter_music_hot row layout but binding only three of its views. OnCreateViewHolder builds each
 * holder from that layout, and setData fills it.
 */
package com.lanterel.music.adapter;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterel.music.R;
import com.lanterel.music.adapter.base.BaseRecyclerAdapter;
import com.lanterel.music.adapter.base.BaseViewHolder;
import com.lanterel.music.model.BmobMusic;
import com.lanterel.music.utils.BitmapUtils;

public class MusicNewAdapter extends BaseRecyclerAdapter<BmobMusic> {
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.adapter_music_hot);
    }

    public class ViewHolder extends BaseViewHolder<BmobMusic> {
        private TextView tvTitle;
        private TextView tvPersonName;
        private ImageView ivPic;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Views are found once with $; the single-View constructor leaves them null, so setData
         * needs a holder from this constructor.
         */
        public ViewHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
            tvTitle = $(R.id.tv_title);
            tvPersonName = $(R.id.tv_personName);
            ivPic = $(R.id.iv_pic);
        }

        @Override
        public void setData(BmobMusic data, int position) {
            super.setData(data, position);
            tvTitle.setText(data.getTitle());
            tvPersonName.setText(data.getArtist_name() + "-" + data.getAlbum_title());
            // The cover is loaded from the picture's URL only when getPic returns non-null.
            if (data.getPic() != null)
                BitmapUtils.displayImage(ivPic, data.getPic().getUrl());
        }

    }
}
