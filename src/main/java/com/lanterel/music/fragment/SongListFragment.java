/*
 * Shows song lists in a two-column staggered grid that can be pulled down and pulled up. At view
 * creation, initData loads 20 lists from a random page, stores that page number in the adapter and
 * replaces the grid. When the answer is empty or the request fails, it loads lists from the local
 * file "songlist" instead. Pull-down fetches another random page and inserts it at the top,
 * together with a "last seen" marker. Pull-up fetches the page kept in the adapter and appends it.
 */
package com.lanterel.music.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.lanterel.music.R;
import com.lanterel.music.activity.MusicListBySLActivity;
import com.lanterel.music.adapter.SongListAdapter;
import com.lanterel.music.dialog.MyToast;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.model.SongList;
import com.lanterel.music.utils.FileStreamUtils;
import com.lanterel.music.utils.GsonUtils;
import com.lanterel.music.utils.OnItemClickListener;

import java.util.List;
import java.util.Random;

public class SongListFragment extends BaseStaggeredFragment implements OnItemClickListener<SongList> {

    /**
     * Assigned only in createAdapter, which must therefore have run before initData or any
     * callback uses it.
     */
    private SongListAdapter adapter;
    private Random random = new Random();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initData runs after super.onCreateView, because it uses adapter straight away.
        initData();
        return view;
    }

    private void initData() {
        // nextInt(400) gives a page from 0 to 399, and setIndex records it so that onPullUp starts
        // from the same page.
        int pageNo = random.nextInt(400);
        adapter.setIndex(pageNo);
        HttpClient.getSongList(pageNo, 20, "全部", new HttpCallback<List<SongList>>() {
            @Override
            public void onSuccess(List<SongList> songLists) {
                // An empty or null answer falls back to the bundled "songlist" file and reports
                // that there is no more to load.
                if (songLists == null || songLists.size() <= 0) {
                    songLists = GsonUtils.fromJson(FileStreamUtils.readFile(getActivity(), "songlist"), new TypeToken<List<SongList>>() {
                    });
                    onRefreshFinish(false);
                } else {
                    // Only a full page of 20 or more reports that more may follow; a short page,
                    // such as 15 rows, calls onRefreshFinish neither way.
                    if (songLists.size() >= 20) {
                        onRefreshFinish(true);
                    }
                }
                // Whichever source won, the grid is cleared and refilled, so the first load
                // replaces any earlier rows.
                adapter.clear();
                adapter.addPage(songLists);
                swipeRefresh.setRefreshing(false);
            }


            @Override
            public void onFail(Exception e) {
                adapter.clear();
                // A failed request shows the same local "songlist" data as an empty answer.
                adapter.addPage(GsonUtils.fromJson(FileStreamUtils.readFile(getActivity(),
                        "songlist"), new TypeToken<List<SongList>>() {
                }));
                onRefreshFinish(false);
                swipeRefresh.setRefreshing(false);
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
    protected RecyclerView.Adapter createAdapter() {
        adapter = new SongListAdapter();
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two vertical columns with staggered item heights.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected void onPullDown() {
        int pageNo = random.nextInt(400);
        // nextInt(20) gives a page size from 0 to 19, so each pull-down may ask for a different
        // number of lists.
        int pageSize = random.nextInt(20);

        HttpClient.getSongList(pageNo, pageSize, "全部", new HttpCallback<List<SongList>>() {
            @Override
            public void onSuccess(List<SongList> songLists) {
                // The answer can arrive after the fragment has been detached, and the later
                // getActivity and getString calls need it attached.
                if (!isAdded()) {
                    return;
                }
                if (songLists == null || songLists.size() <= 0) {
                    MyToast.showToast(getActivity(), getString(R.string.song_list_no_update), recyclerView);
                } else {
                    // The id of the last list in the new batch marks where the new rows end.
                    // Tapping the marker scrolls to the top, shows the spinner and runs onPullDown
                    // again after 500 ms.
                    adapter.setLastSeeId(songLists.get(songLists.size() - 1).getListid() + "", new View.OnClickListener() {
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
                    // addTops places the batch above the existing rows, and the toast then reports
                    // how many arrived.
                    adapter.addTops(songLists);
                    MyToast.showToast(getActivity(), getString(R.string.pull_down_refresh, songLists.size() + ""), recyclerView);
                }
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFail(Exception e) {
                onRefreshFinish(false);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onPullUp() {
        // Pull-up asks for 20 lists from the page index held by the adapter, which initData
        // seeded.
        HttpClient.getSongList(adapter.getIndex(), 20, "全部", new HttpCallback<List<SongList>>() {
            @Override
            public void onSuccess(List<SongList> songLists) {
                // An empty page ends loading without touching the rows; a non-empty one appends
                // them and allows further loads.
                if (songLists == null || songLists.size() <= 0) {
                    onRefreshFinish(false);
                } else {
                    onRefreshFinish(true);
                    adapter.addPage(songLists);
                }
                swipeRefresh.setRefreshing(false);
            }


            @Override
            public void onFail(Exception e) {
                onRefreshFinish(false);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(SongList data, int position) {
        // Opens the tapped list by its id, title and 300-size cover, then logs the same analytics
        // event that the home grid uses.
        MusicListBySLActivity.startActivity(getActivity(), data.getListid(),data.getTitle(), data.getPic_300());
        MobclickAgent.onEvent(getActivity(), "song_list");

    }

    @Override
    public void onSubItemClick(SongList data, int position, int resId) {

    }
}
