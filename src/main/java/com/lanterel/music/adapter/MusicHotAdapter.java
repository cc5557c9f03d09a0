/*
 * Shows BmobMusic tracks as rows with a title, an "artist-album" subtitle, a cover and a more
 * button, and marks one row as playing. select clears the flag on every item, sets it on one, and
 * refreshes all rows; setData turns that flag into the visibility of the playing indicator.
 * OnCreateViewHolder builds holders from adapter_music_hot, and the more button reports to the
 * listener inherited from BaseRecyclerAdapter.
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

public class MusicHotAdapter extends BaseRecyclerAdapter<BmobMusic> {
    /**
     * index must lie within data; otherwise data.get throws after every flag has already been
     * cleared, and no refresh follows.
     */
    public void select(int index) {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setSelect(false);
        }
        data.get(index).setSelect(true);
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.adapter_music_hot);
    }

    public class ViewHolder extends BaseViewHolder<BmobMusic> {
        private TextView tvTitle;
        private TextView tvPersonName;
        private ImageView ivPic;
        private ImageView ivMore;
        private View v_playing;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Views are looked up once here with $; the single-View constructor leaves them null, so
         * setData needs a holder built by this constructor.
         */
        public ViewHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
            tvTitle = $(R.id.tv_title);
            tvPersonName = $(R.id.tv_personName);
            ivPic = $(R.id.iv_pic);
            ivMore = $(R.id.iv_more);
            v_playing = $(R.id.v_playing);
        }

        @Override
        public void setData(BmobMusic data, int position) {
            super.setData(data, position);

            tvTitle.setText(data.getTitle());
            // Example: artist "A" and album "B" give "A-B"; a null part appears as "null" through
            // string concatenation.
            tvPersonName.setText(data.getArtist_name() + "-" + data.getAlbum_title());
            // The else branch sets the default cover explicitly, so a reused row does not keep the
            // previous track's picture.
            if (data.getPic() != null)
                BitmapUtils.displayImage(ivPic, data.getPic().getUrl());
            else
                ivPic.setImageResource(R.drawable.default_cover);
            // A new listener on each bind captures this row's data and position; the inherited
            // listener must be set before a tap.
            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSubItemClick(data, position, R.id.iv_more);
                }
            });
            if (data.isSelect()) {
                v_playing.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the indicator's space, so rows do not shift
                // when the selection moves.
                v_playing.setVisibility(View.INVISIBLE);
            }
        }

    }
}
