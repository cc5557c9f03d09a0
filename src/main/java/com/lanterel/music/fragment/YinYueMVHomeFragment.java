/*
 * Shows a home-screen preview of at most two MV entries from getYinYueMVList (category "ML"), with
 * no pull gestures and a footer link that opens MvListActivity for the full list. Pull-up is
 * disabled before super.onCreateView builds the list. Swipe refresh is switched off after that
 * call, because swipeRefresh exists only once the base view is built. initData fills the rows
 * once. The pull-down and pull-up handlers match YinYueMVFragment, prepending a random page or
 * appending the adapter's index page.
 */
package com.lanterel.music.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanterel.music.R;
import com.lanterel.music.activity.MvListActivity;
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
public class YinYueMVHomeFragment extends BaseStaggeredFragment implements OnItemClickListener<YinYueMV> {

    private YinYueMVAdapter adapter;
    private Random random = new Random();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Must run before super.onCreateView, because that call builds the list this setting
        // applies to.
        disablePullUp();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Turning off swipeRefresh stops the user from pulling down, so onPullDown here runs only
        // from the last-seen marker that an earlier pull-down would have placed.
        swipeRefresh.setEnabled(false);
        initData();
        return view;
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
        // Asks for page 1 with 2 entries and adds them one by one. A reply of one entry gives one
        // row, and extra entries beyond two are ignored. A null, empty or failed reply leaves the
        // list as it was.
        HttpClient.getYinYueMVList(1, 2, "ML", new HttpCallback<List<YinYueMV>>() {
            @Override
            public void onSuccess(List<YinYueMV> yinYueMVs) {
                if (yinYueMVs == null || yinYueMVs.size() <= 0) {
                    return;
                }
                adapter.clear();
                adapter.add(yinYueMVs.get(0));
                if (yinYueMVs.size() > 1) {
                    adapter.add(yinYueMVs.get(1));
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    @Override
    protected void onPullDown() {
        // pageNo falls in 0..99 and pageSize in 0..19. The result is put at the top of the list,
        // and its last entry becomes the last-seen marker.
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

                // Tapping the marker scrolls to the top, shows the spinner and, 500 ms later, runs
                // another pull-down.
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
        // Appends the page the adapter's index points to. Only a non-empty reply calls
        // onRefreshFinish(true).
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
        // Opens the entry's video page by its id in WebActivity and logs the same analytics event
        // as the full list.
        WebActivity.startActivity(getActivity(), "http://m2.yinyuetai.com/video.html?id=" + data.getVideoId(), data.getTitle());
        MobclickAgent.onEvent(getActivity(), "MV_list");
    }

    @Override
    public void onSubItemClick(YinYueMV data, int position, int resId) {

    }

    @Override
    protected void setCustomFooterView() {
        super.setCustomFooterView();
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.con_list_home_footer,
                recyclerView, false);
        TextView tvAll = (TextView) footerView.findViewById(R.id.show_all);
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MvListActivity.class));
            }
        });
        baseRecyclerAdapter.addFooterView(footerView);
    }
}
