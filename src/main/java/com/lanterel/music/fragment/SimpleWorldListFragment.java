/*
 * Shows the saved search keywords in a list with auto-load turned off, and starts a new search
 * when one is tapped. init reads the preference "search_historylist" as a JSON list of strings and
 * fills the adapter. onItemClick passes the tapped keyword to the hosting SearchMusicActivity's
 * onSearch.
 */
package com.lanterel.music.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.lanterel.music.R;
import com.lanterel.music.activity.SearchMusicActivity;
import com.lanterel.music.adapter.SearchHistoryListAdapter;
import com.lanterel.music.utils.GsonUtils;
import com.lanterel.music.utils.Preferences;
import com.lanterel.music.utils.binding.Bind;
import com.lanterel.music.widget.AutoLoadListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SimpleWorldListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @Bind(R.id.lv_search_music_list)
    private AutoLoadListView lvSearchMusic;
    @Bind(R.id.ll_loading)
    private SearchHistoryListAdapter mAdapter;



    @Override
    protected void init() {
        lvSearchMusic.setEnableLoad(false);
        mAdapter = new SearchHistoryListAdapter(getActivity());
        lvSearchMusic.setAdapter(mAdapter);
        // If the preference is missing it falls back to "", which isNotBlank rejects, so no JSON
        // is parsed and the list starts empty.
        String historyListStr = Preferences.getString("search_historylist", "");
        List<String> historyList = new ArrayList<String>();
        if (StringUtils.isNotBlank(historyListStr)) {
            historyList = GsonUtils.fromJson(historyListStr, new TypeToken<List<String>>() {
            });
        }
        // The adapter is cleared before the parsed keywords are added, so calling init again does
        // not duplicate the entries.
        mAdapter.clear();
        mAdapter.addAll(historyList);
        lvSearchMusic.requestFocus();
        // The scroll to the top is posted so that it runs after the list has laid out the new
        // rows.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                lvSearchMusic.setSelection(0);
            }
        });
    }

    @Override
    protected void setListener() {
        lvSearchMusic.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_online_search_qq;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes getKeywords, which holds the keywords in the order addAll received
        // them.
        String keyword = mAdapter.getKeywords().get(position);
        ((SearchMusicActivity) getActivity()).onSearch(keyword);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
