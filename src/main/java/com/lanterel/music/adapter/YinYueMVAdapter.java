/*
 * RecyclerView adapter for MVs, showing each in an adapter_song_list row with its poster and
 * title. setLastSeeId marks the row whose video id equals the given id with a refresh link that
 * runs the given listener. The id and listener are read when rows bind, so rows that are already
 * bound change only after the adapter is notified.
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
import com.lanterel.music.model.YinYueMV;
import com.lanterel.music.utils.BitmapUtils;

/**
 * MV 列表：海报与标题；videoId 等于 lastSeeId 的一行显示刷新链接（同 SongListAdapter）。
 */
public class YinYueMVAdapter extends BaseRecyclerAdapter<YinYueMV> {
    private View.OnClickListener mRefreshClick;
    private String mLastSeeId;

    /**
     * Read at bind time, like SongListAdapter.setLastSeeId.
     */
    public void setLastSeeId(String lastSeeId, View.OnClickListener onClickListener) {
        mLastSeeId = lastSeeId;
        mRefreshClick = onClickListener;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets this holder, except the footer, which the base adapter builds
        // itself.
        return new ViewHolder(parent, R.layout.adapter_song_list);
    }

    class ViewHolder extends BaseViewHolder<YinYueMV> {
        private ImageView ivPic;
        private TextView tvTitle;
        private TextView refreshTxt;

        public ViewHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
            ivPic = $(R.id.iv_pic);
            tvTitle = $(R.id.tv_title);
            refreshTxt = $(R.id.txt_refresh);
        }

        @Override
        public void setData(YinYueMV data, int position) {
            super.setData(data, position);
            BitmapUtils.displayImage(ivPic, data.getPosterPic());
            tvTitle.setText(data.getTitle());
            // The video id is turned into a string by concatenation, whatever type it has, so it
            // can be compared with the stored id. For example, 123 becomes "123". A null or empty
            // last-seen id marks no row.
            if (!TextUtils.isEmpty(mLastSeeId) && TextUtils.equals(data.getVideoId() + "", mLastSeeId)) {
                refreshTxt.setVisibility(View.VISIBLE);
                refreshTxt.setOnClickListener(mRefreshClick);
            } else {
                // The link is hidden in the else branch because a recycled holder keeps the
                // visibility from its earlier row.
                refreshTxt.setVisibility(View.GONE);
            }
        }
    }
}
