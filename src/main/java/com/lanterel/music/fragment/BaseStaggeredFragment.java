/*
 * Base class for list screens built on a RecyclerView inside a SwipeRefreshLayout: a swipe down
 * calls onPullDown, and scrolling near the end calls onPullUp to load another page. Subclasses
 * supply the layout manager, the adapter and both load callbacks, then report each page result
 * through onRefreshFinish, which updates the footer. The isLoading flag is shared between the
 * scroll listener and onRefreshFinish, so scrolling starts no new pull-up until a result arrives.
 * disablePullUp must run before onCreateView, because the footer choice is made there.
 */
package com.lanterel.music.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanterel.music.R;
import com.lanterel.music.adapter.base.BaseRecyclerAdapter;

public abstract class BaseStaggeredFragment extends BaseFragment {
    protected LinearLayout mListContent;
    public SwipeRefreshLayout swipeRefresh;

    protected RecyclerView recyclerView;
    protected BaseRecyclerAdapter baseRecyclerAdapter;

    /**
     * The footer and its three state views are created only when pull-up is enabled; otherwise all
     * four stay null.
     */
    protected View footer;
    protected View noMoreData;
    protected View loadFail;
    protected View loadMore;


    /**
     * Read once in onCreateView to decide on the footer; changing it later adds or removes no
     * footer, though the scroll listener still checks it.
     */
    private boolean enablePullUp = true;
    /**
     * Set when a pull-up starts and cleared only by onRefreshFinish(true).
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_staggered, container, false);
        mListContent = (LinearLayout) view.findViewById(R.id.list_content);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeColors(getActivity().getResources().getColor(R.color.colorPrimary));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullDownToRefresh();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(createLayoutManager());
        // The cast means createAdapter must return a BaseRecyclerAdapter, or this throws
        // ClassCastException.
        baseRecyclerAdapter = (BaseRecyclerAdapter) createAdapter();

        if (enablePullUp) {
            footer = LayoutInflater.from(getActivity()).inflate(R.layout.con_list_footer, recyclerView, false);
            noMoreData = footer.findViewById(R.id.no_more_data);
            loadMore = footer.findViewById(R.id.loading_more);
            loadFail = footer.findViewById(R.id.loading_fail);
            loadMore.setVisibility(View.VISIBLE);
            noMoreData.setVisibility(View.GONE);
            loadFail.setVisibility(View.GONE);
            // Tapping the no-more-data view retries: it switches the footer back to loading and
            // calls onPullUp directly, since isLoading is still true and scrolling would not.
            noMoreData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noMoreData.setVisibility(View.GONE);
                    loadMore.setVisibility(View.VISIBLE);
                    onPullUp();
                }
            });
            baseRecyclerAdapter.addFooterView(footer);
        } else {
            setCustomFooterView();
        }

        recyclerView.setAdapter(baseRecyclerAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager mLayoutManager;
                mLayoutManager = recyclerView.getLayoutManager();

                if (mLayoutManager instanceof LinearLayoutManager) {
                    // Worked example: with 20 items the check fires once the last fully visible
                    // position reaches 18 while scrolling down (dy > 0).
                    int lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastCompletelyVisibleItemPosition();
                    int totalItemCount = mLayoutManager.getItemCount();
                    //dy>0 向下滑动
                    if (lastVisibleItem >= totalItemCount - 2 && dy > 0) {
                        if (baseRecyclerAdapter.footerView != null && !isLoading) {
                            isLoading = true;
                            if (enablePullUp) {
                                onPullUp();
                            }
                        }
                    }
                } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                    int[] lastvisibleitempositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastCompletelyVisibleItemPositions(null);
                    int[] firstCompletelyVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPositions(null);
                    // Reads entries 0 and 1, one per span, so the staggered layout needs at least
                    // two spans; it fires within the last four items, for example at position 16
                    // of 20.
                    if (lastvisibleitempositions[0] >= mLayoutManager.getItemCount() - 4 ||
                            lastvisibleitempositions[1] >= mLayoutManager.getItemCount() - 4) {
                        //dy>0 向下滑动
                        if (dy > 0 && baseRecyclerAdapter.footerView != null && !isLoading) {
                            if (enablePullUp) {
                                isLoading = true;
                                onPullUp();
                            }
                        }
                    }
                }
                // Runs on every scroll event, after the load check, for subclasses that track
                // scrolling.
                moreScrolled(dx, dy);

            }
        });
        return view;
    }

    /**
     * These public entry points let code outside the subclass trigger the same loads as the
     * gestures.
     */
    public void onPullDownToRefresh() {
        onPullDown();
    }

    public void onPullUpToRefresh() {
        onPullUp();
    }

    protected void moreScrolled(int dx, int dy) {

    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract void onPullDown();

    protected abstract void onPullUp();

    /**
     * The footer views exist only when pull-up was enabled, hence the footerView checks. After a
     * false result isLoading stays true, so scrolling no longer calls onPullUp; the footer shows
     * noMoreData, whose tap asks again.
     */
    public void onRefreshFinish(boolean haveData) {
        if (haveData) {
            if (baseRecyclerAdapter.footerView != null) {
                isLoading = false;
                loadMore.setVisibility(View.VISIBLE);
                noMoreData.setVisibility(View.GONE);
                loadFail.setVisibility(View.GONE);
            }
        } else {
            if (baseRecyclerAdapter.footerView != null) {
                loadMore.setVisibility(View.GONE);
                noMoreData.setVisibility(View.VISIBLE);
                loadFail.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from onCreateView instead of adding the standard footer when pull-up is disabled; the
     * default adds nothing.
     */
    protected void setCustomFooterView() {
    }

    protected void disablePullUp() {
        this.enablePullUp = false;
    }
}
