/*
 * Shows a short preview of at most four song lists from a random page in a two-column grid, with
 * pull-up and pull-down turned off. A footer link opens SongListActivity for the full collection.
 * Tapping a list opens MusicListBySLActivity for it.
 */
package com.lanterel.music.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanterel.music.R;
import com.lanterel.music.activity.MusicListBySLActivity;
import com.lanterel.music.activity.SongListActivity;
import com.lanterel.music.adapter.SongListAdapter;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.model.SongList;
import com.lanterel.music.utils.OnItemClickListener;

import java.util.List;
import java.util.Random;

public class SongListHomeFragment extends BaseStaggeredFragment implements OnItemClickListener<SongList> {

    private SongListAdapter adapter;
    private Random random = new Random();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pull-up is switched off before super.onCreateView builds the view.
        disablePullUp();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Turned off once super.onCreateView has returned, so the swipe gesture never starts a
        // refresh; onPullDown is empty in any case.
        swipeRefresh.setEnabled(false);
        initData();
        return view;
    }

    private void initData() {
        int pageNo = random.nextInt(400);
        // The index is reset to 0, even though the request itself uses a random page from 0 to
        // 399.
        adapter.setIndex(0);
        // Only four lists are requested, to fill two rows of the grid.
        HttpClient.getSongList(pageNo, 4, "全部", new HttpCallback<List<SongList>>() {
            @Override
            public void onSuccess(List<SongList> songLists) {
                // An empty answer or a failure leaves the grid as it was, so the grid may stay
                // empty.
                if (songLists == null || songLists.size() <= 0) {
                } else {
                    // With four or more lists only the first four are shown; with fewer, all of
                    // them are, so an answer of 3 shows 3 items.
                    if (songLists.size() >= 4) {
                        adapter.clear();
                        adapter.add(songLists.get(0));
                        adapter.add(songLists.get(1));
                        adapter.add(songLists.get(2));
                        adapter.add(songLists.get(3));
                    } else {
                        if (songLists.size() < 4) {
                            adapter.clear();
                            for (SongList songList : songLists) {
                                adapter.add(songList);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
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
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    protected void onPullDown() {

    }

    @Override
    protected void onPullUp() {

    }


    @Override
    public void onItemClick(SongList data, int position) {
        MusicListBySLActivity.startActivity(getActivity(), data.getListid(), data.getTitle(), data.getPic_300());
        MobclickAgent.onEvent(getActivity(), "song_list");

    }

    @Override
    public void onSubItemClick(SongList data, int position, int resId) {

    }

    @Override
    protected void setCustomFooterView() {
        // The base footer setup runs first, then the "show all" footer is inflated against
        // recyclerView without being attached, and added through baseRecyclerAdapter.
        super.setCustomFooterView();

        final View footerView = LayoutInflater.from(getContext())
                .inflate(R.layout.con_list_home_footer, recyclerView, false);

        TextView tvAll = (TextView) footerView.findViewById(R.id.show_all);
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full song-list screen.
                startActivity(new Intent(getActivity(), SongListActivity.class));
            }
        });
        baseRecyclerAdapter.addFooterView(footerView);
    }
}
