/*
 * Hosts a single PlaylistFragment under the play list title. onCreate sets the layout and title,
 * then adds the fragment to the R.id.playlist_more container in one transaction that is committed
 * right away.
 */
package com.lanterel.music.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.lanterel.music.R;
import com.lanterel.music.fragment.PlaylistFragment;
import com.lanterel.music.utils.binding.Bind;

public class PlayListMoreActivity extends BaseActivity {
    private PlaylistFragment playlistFragment = new PlaylistFragment();
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    @Bind(R.id.ib_toolbar_left)
    private ImageView ivMenu;
    @Bind(R.id.ib_toolbar_right)
    private View ivSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list_more);
        setTitle(getResources().getString(R.string.title_play_list));
        setTitleColor(getResources().getColor(R.color.theme_black_tint));
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The container id must exist in activity_play_list_more, or the fragment cannot be placed
        // when the transaction runs.
        fragmentTransaction.add(R.id.playlist_more, playlistFragment);
        fragmentTransaction.commit();
    }
}
