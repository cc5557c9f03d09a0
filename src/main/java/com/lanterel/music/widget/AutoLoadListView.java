/*
 * Asks its OnLoadListener for more rows when scrolling stops with the last row in view, and shows
 * a loading footer meanwhile. mLoading stays true from that request until the caller's
 * onLoadComplete, so no second request starts in between. setEnableLoad(false) stops requests
 * altogether.
 */
package com.lanterel.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lanterel.music.R;

/**
 * 滑到底部自动加载下一页的 ListView：加载时底部显示"加载中"，调用方加载完后调 onLoadComplete()。
 */
public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {
    private View mFooter;
    private OnLoadListener mListener;
    private boolean mEnableLoad = true;
    private boolean mLoading;

    public interface OnLoadListener {
        void onLoad();
    }

    public AutoLoadListView(Context context) {
        this(context, null);
    }

    public AutoLoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public AutoLoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 外包一层 FrameLayout：底部隐藏时整行高度为 0
        FrameLayout box = new FrameLayout(context);
        // Inflated against box with attachToRoot false so the XML layout params apply, then added
        // by hand.
        mFooter = LayoutInflater.from(context).inflate(R.layout.con_list_footer, box, false);
        box.addView(mFooter);
        showFooter(false);
        // Passing false makes the footer row not selectable.
        addFooterView(box, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mListener = listener;
    }

    public void setEnableLoad(boolean enable) {
        mEnableLoad = enable;
    }

    public void onLoadComplete() {
        mLoading = false;
        showFooter(false);
    }

    private void showFooter(boolean loading) {
        mFooter.setVisibility(loading ? VISIBLE : GONE);
        setChildVisible(R.id.loading_more, loading);
        // Only the loading row is ever switched on here; the other two rows are always hidden.
        setChildVisible(R.id.no_more_data, false);
        setChildVisible(R.id.loading_fail, false);
    }

    private void setChildVisible(int id, boolean visible) {
        View child = mFooter.findViewById(id);
        // Ids missing from the footer layout are skipped.
        if (child != null) {
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 用户停止滑动且最后一行可见时才加载，避免列表不满一屏时反复自动加载
        boolean hasItems = getCount() > getHeaderViewsCount() + getFooterViewsCount();
        if (scrollState == SCROLL_STATE_IDLE && mEnableLoad && !mLoading && mListener != null
                && hasItems && getLastVisiblePosition() >= getCount() - 1) {
            mLoading = true;
            showFooter(true);
            mListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
