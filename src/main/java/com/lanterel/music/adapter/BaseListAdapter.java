/*
 * Base ListView adapter over a list it shares with callers. addPage appends rows and moves the
 * page number callers read to request the next page, and clear resets both the rows and the page
 * number. getView inflates getLayoutId() only when no recycled row is given, then hands the row to
 * bindView. Song-style subclasses call bindSong to fill the title, artist and more button.
 */
package com.lanterel.music.adapter;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanterel.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 适配器基类（同 MusicListBySLAdapter 的用法）：数据一页页追加，pageNo 从 1 开始、
 * 每次 addPage 加一；歌曲行（adapter_sl_music）带“更多”按钮。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final List<T> mData;
    /**
     * The next page to request: it starts at 1 and goes up by one per addPage. For example, after
     * two pages it is 3.
     */
    private int mPageNo = 1;
    private OnMoreClickListener mListener;

    public BaseListAdapter() {
        this(new ArrayList<T>());
    }

    /**
     * The adapter shows this very list, so callers may append to it and then notify.
     */
    public BaseListAdapter(List<T> data) {
        mData = data;
    }

    public List<T> getData() {
        return mData;
    }

    public int getPageNo() {
        return mPageNo;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        mListener = listener;
    }

    public void addPage(List<T> page) {
        // An empty page still moves mPageNo on by one.
        mData.addAll(page);
        mPageNo++;
        notifyDataSetChanged();
    }

    /**
     * Empties the list and starts paging again at 1.
     */
    public void clear() {
        mData.clear();
        mPageNo = 1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when rows are inserted above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated against the parent for its layout params but not attached.
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        }
        // Recycled rows come through here too, so each bind must set every state it changes,
        // because a recycled row keeps its earlier values.
        bindView(convertView, getItem(position), position);
        return convertView;
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.adapter_sl_music;
    }

    protected abstract void bindView(View view, T item, int position);

    /**
     * Fills an adapter_sl_music row. The more button shows only when a listener is set.
     */
    protected void bindSong(View view, CharSequence title, CharSequence artist, final int position) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_personName)).setText(artist);
        View more = view.findViewById(R.id.iv_more);
        // The listener is read at bind time. A listener set later shows the button only on rows
        // bound after that.
        more.setVisibility(mListener != null ? View.VISIBLE : View.GONE);
        // Each bind sets a new click listener that captures this row's position.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked again at click time.
                if (mListener != null) {
                    mListener.onMoreClick(position);
                }
            }
        });
    }
}
