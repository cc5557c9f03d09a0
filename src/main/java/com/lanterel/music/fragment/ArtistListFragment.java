/*
 * Builds a fixed list of artist categories from three string arrays and a table of ten drawables,
 * shows it in a ListView, and opens ArtistLisTypeActivity for the tapped row. init fills
 * mArtistLists and sets the adapter, setListener attaches the click handler, and onItemClick reads
 * the same list by position, so the list order is the row order.
 */
package com.lanterel.music.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanterel.music.R;
import com.lanterel.music.activity.ArtistLisTypeActivity;
import com.lanterel.music.adapter.ArtistListAdapter;
import com.lanterel.music.model.ArtistList;
import com.lanterel.music.utils.binding.Bind;

import java.util.ArrayList;
import java.util.List;

public class ArtistListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Row data, whose index equals the ListView position because no header or footer is added to
     * this ListView.
     */
    private List<ArtistList> mArtistLists = new ArrayList<>();

    @Bind(R.id.lv_song_list)
    private ListView lv_artistList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void init() {
        // Entry i of each array describes row i, so sex and areas need at least as many entries as
        // types, and types may hold at most ten, the length of imgs.
        int[] imgs = new int[]{
                R.drawable.v1_artistlist1_huayunan,
                R.drawable.v1_artistlist2_huayunv,
                R.drawable.v1_artistlist3_huayuzuhe,
                R.drawable.v1_artistlist4_oumeinan,
                R.drawable.v1_artistlist5_oumeinv,
                R.drawable.v1_artistlist6_oumeizuhe,
                R.drawable.v1_artistlist7_rihannan,
                R.drawable.v1_artistlist8_rihannv,
                R.drawable.v1_artistlist9_rihanzuhe,
                R.drawable.v1_artistlist10_qita,
        };
        String[] types = getResources().getStringArray(R.array.artist_list_type);
        String[] areas = getResources().getStringArray(R.array.artist_list_area);
        String[] sex = getResources().getStringArray(R.array.artist_list_sex);
        for (int i = 0; i < types.length; i++) {
            ArtistList info = new ArtistList();
            info.setSex(sex[i]);
            info.setType(types[i]);
            info.setArea(areas[i]);
            info.setImage(imgs[i]);
            mArtistLists.add(info);
        }
        ArtistListAdapter adapter = new ArtistListAdapter(mArtistLists);
        lv_artistList.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        lv_artistList.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The whole ArtistList object is passed as the extra, which compiles only because
        // ArtistList is Serializable or Parcelable.
        ArtistList artistList = mArtistLists.get(position);
        Intent intent = new Intent(getContext(), ArtistLisTypeActivity.class);
        intent.putExtra("artist_list_type", artistList);
        startActivity(intent);
    }
}
