/*
 * Shows a short preview of the artist categories: the first four entries built from the same
 * string arrays and drawables, followed by a footer whose show_all text opens
 * ArtistListMoreActivity. Tapping one of the four rows opens ArtistLisTypeActivity with that row's
 * ArtistList. init builds the rows and adds the footer, and onItemClick skips the footer's
 * position.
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
import android.widget.TextView;

import com.lanterel.music.R;
import com.lanterel.music.activity.ArtistLisTypeActivity;
import com.lanterel.music.activity.ArtistListMoreActivity;
import com.lanterel.music.adapter.ArtistListAdapter;
import com.lanterel.music.model.ArtistList;
import com.lanterel.music.utils.binding.Bind;

import java.util.ArrayList;
import java.util.List;

public class ArtistListHomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds exactly four entries after init, at indices 0 to 3.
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
        // The bound is fixed at 4, so types, areas and sex each need at least four entries, and
        // the other six drawables in imgs go unused here.
        for (int i = 0; i < 4; i++) {
            ArtistList info = new ArtistList();
            info.setSex(sex[i]);
            info.setType(types[i]);
            info.setArea(areas[i]);
            info.setImage(imgs[i]);
            mArtistLists.add(info);
        }
        ArtistListAdapter adapter = new ArtistListAdapter(mArtistLists);
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.con_list_home_footer, lv_artistList, false);
        TextView tvAll = (TextView) footerView.findViewById(R.id.show_all);
        // The ListView counts the footer as an item, so it takes position 4, right after rows 0 to
        // 3.
        lv_artistList.addFooterView(footerView);
        lv_artistList.setAdapter(adapter);
        lv_artistList.setVerticalScrollBarEnabled(false);
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ArtistListMoreActivity.class));
            }
        });
    }

    @Override
    protected void setListener() {
        lv_artistList.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_playlist;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 4 is the footer: with four rows at 0 to 3 the footer follows them, and
        // mArtistLists.get(4) would throw IndexOutOfBoundsException. The footer's own action comes
        // from the show_all listener instead.
        if (position != 4) {
            ArtistList artistList = mArtistLists.get(position);
            Intent intent = new Intent(getContext(), ArtistLisTypeActivity.class);
            intent.putExtra("artist_list_type", artistList);
            startActivity(intent);
        }
    }
}
