/*
 * Shows MV entries from getYinYueMVList (always category "ML") in a vertical list, on top of
 * BaseStaggeredFragment's pull-to-refresh RecyclerView. initData asks for page 1 with 20 entries
 * and replaces the list. Pulling down fetches a random page and puts it at the top, and pulling up
 * appends the page given by the adapter's index. A tap opens the entry's video page in WebActivity
 * and logs an analytics event. initData starts before super.onCreateView builds the adapter and
 * views, and its callback uses both, so it relies on the reply arriving after they exist.
 */
package com.lanterel.music.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.lanterel.music.R;
import com.lanterel.music.activity.WebActivity;
import com.lanterel.music.adapter.YinYueMVAdapter;
import com.lanterel.music.dialog.MyToast;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.model.YinYueMV;
import com.lanterel.music.utils.OnItemClickListener;

import java.util.List;
import java.util.Random;

/**
 * 音乐台-mv列表
 */
public class YinYueMVFragment extends BaseStaggeredFragment implements OnItemClickListener<YinYueMV> {

    private YinYueMVAdapter adapter;
    /**
     * Picks the page number and page size for each pull-down request.
     */
    private Random random = new Random();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        initData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new YinYueMVAdapter();
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    private void initData() {
        // A full page of 20 calls onRefreshFinish(true). A shorter page, say 12, calls
        // onRefreshFinish(false), as do an empty reply and a failure. The refresh spinner is
        // stopped on every path.
        HttpClient.getYinYueMVList(1, 20, "ML", new HttpCallback<List<YinYueMV>>() {
            @Override
            public void onSuccess(List<YinYueMV> yinYueMVs) {
                if (yinYueMVs == null || yinYueMVs.size() <= 0) {
                    onRefreshFinish(false);
                    swipeRefresh.setRefreshing(false);
                    return;
                }
                adapter.clear();
                adapter.addPage(yinYueMVs);

                if (yinYueMVs.size() >= 20) {
                    onRefreshFinish(true);
                } else {
                    onRefreshFinish(false);
                }

                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFail(Exception e) {
                swipeRefresh.setRefreshing(false);
                onRefreshFinish(false);
            }
        });
    }

    @Override
    protected void onPullDown() {
        // pageNo falls in 0..99 and pageSize in 0..19, so each pull-down fetches a different
        // random slice rather than the next page.
        int pageNo = random.nextInt(100);
        int pageSize = random.nextInt(20);
        HttpClient.getYinYueMVList(pageNo, pageSize, "ML", new HttpCallback<List<YinYueMV>>() {
            @Override
            public void onSuccess(List<YinYueMV> yinYueMVs) {
                // The reply can arrive after the fragment is detached. getString and getActivity
                // need an attached fragment, so the callback stops here.
                if (!isAdded()) {
                    return;
                }
                if (yinYueMVs == null || yinYueMVs.size() <= 0) {
                    MyToast.showToast(getActivity(),
                            getString(R.string.song_list_no_update), recyclerView);
                    swipeRefresh.setRefreshing(false);
                    return;
                }

                // The id of the last fetched entry marks where the new rows end. Tapping that
                // marker scrolls to the top, shows the spinner and, 500 ms later, runs another
                // pull-down.
                adapter.setLastSeeId("" + yinYueMVs.get(yinYueMVs.size() - 1).getVideoId(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerView.smoothScrollToPosition(0);
                        swipeRefresh.setRefreshing(true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onPullDown();
                            }
                        }, 500);
                    }
                });
                // New entries are put at the top of the list, and the toast reports how many
                // arrived.
                adapter.addTops(yinYueMVs);

                MyToast.showToast(getActivity(),
                        getString(R.string.pull_down_refresh, ""+yinYueMVs.size()), recyclerView);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFail(Exception e) {
                if (!isAdded()) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                MyToast.showToast(getActivity(),
                        getString(R.string.song_list_no_update), recyclerView);
            }
        });
    }

    @Override
    protected void onPullUp() {
        // The adapter's index decides which page is appended. An empty or failed reply calls
        // onRefreshFinish(false).
        int index = adapter.getIndex();
        HttpClient.getYinYueMVList(index, 20, "ML", new HttpCallback<List<YinYueMV>>() {
            @Override
            public void onSuccess(List<YinYueMV> yinYueMVs) {
                if (yinYueMVs == null || yinYueMVs.size() <= 0) {
                    onRefreshFinish(false);
                    swipeRefresh.setRefreshing(false);
                    return;
                }
                adapter.addPage(yinYueMVs);
                onRefreshFinish(true);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFail(Exception e) {
                swipeRefresh.setRefreshing(false);
                onRefreshFinish(false);
            }
        });
    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected int getLayoutID() {
        return 0;
    }

    @Override
    public void onItemClick(YinYueMV data, int position) {
        // The web page URL is built from the entry's video id, and the entry's title is passed
        // along with it.
        WebActivity.startActivity(getActivity(), "http://m2.yinyuetai.com/video.html?id=" + data.getVideoId(), data.getTitle());
        MobclickAgent.onEvent(getActivity(), "MV_list");
    }

    @Override
    public void onSubItemClick(YinYueMV data, int position, int resId) {

    }

}
