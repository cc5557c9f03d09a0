/*
 * Adapts SongList entries to a RecyclerView, each row showing a cover and a title, plus a refresh
 * label on the matching row. setLastSeeId stores an id and a click listener. During setData, any
 * row whose list id, as a string, equals that id shows txt_refresh wired to the listener, and
 * every other row hides it. Holders are built from adapter_song_list in OnCreateViewHolder.
 */
package com.lanterel.music.adapter;

import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterel.music.R;
import com.lanterel.music.adapter.base.BaseRecyclerAdapter;
import com.lanterel.music.adapter.base.BaseViewHolder;
import com.lanterel.music.model.SongList;
import com.lanterel.music.utils.BitmapUtils;

public class SongListAdapter extends BaseRecyclerAdapter<SongList> {


    private View.OnClickListener refreshClick;
    private String lastSeeId;

    /**
     * Does not notify, so rows already on screen change only when they are bound again.
     */
    public void setLastSeeId(String lastSeeId, View.OnClickListener onClickListener) {
        this.lastSeeId = lastSeeId;
        this.refreshClick = onClickListener;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.adapter_song_list);
    }

    class ViewHolder extends BaseViewHolder<SongList> {
        private TextView tvTitle;
        private TextView tvTag;
        private ImageView ivPic;
        private TextView refreshTxt;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ViewHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
            ivPic = $(R.id.iv_pic);
            tvTitle = $(R.id.tv_title);
            refreshTxt = $(R.id.txt_refresh);
        }

        @Override
        public void setData(SongList data, int position) {
            super.setData(data, position);
            BitmapUtils.displayImage(ivPic, data.getPic_300());
            // Every occurrence of the literal passed to replace is removed from the title before
            // display.
            tvTitle.setText(data.getTitle().replace("百度", ""));
            // The list id is turned into a string for the comparison; for example, a lastSeeId of
            // "42" matches list id 42. A null or empty lastSeeId shows the label on no row.
            if (!TextUtils.isEmpty(lastSeeId) && TextUtils.equals(data.getListid() + "", lastSeeId)) {
                refreshTxt.setVisibility(View.VISIBLE);
                refreshTxt.setOnClickListener(refreshClick);
            } else {
                refreshTxt.setVisibility(View.GONE);
            }
        }

    }
}
