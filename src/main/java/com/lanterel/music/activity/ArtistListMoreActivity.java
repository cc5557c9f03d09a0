/*
 * Hosts ArtistListFragment in the R.id.artistlist_more container, under a left-aligned artist
 * title in the theme's dark tint. onCreate sets the layout and title, then begins a fragment
 * transaction. It adds and commits the fragment only on a fresh start, because after recreation
 * the fragment manager restores the earlier fragment and adding another would stack a second copy.
 * The player event overrides only pass through to the base class.
 */
package com.lanterel.music.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.lanterel.music.R;
import com.lanterel.music.fragment.ArtistListFragment;
import com.lanterel.music.model.Music;
import com.lanterel.music.service.OnPlayerEventListener;
import com.lanterel.music.utils.binding.Bind;

/**
 * 更多歌手
 */
public class ArtistListMoreActivity extends BaseMusicActivity implements OnPlayerEventListener {
    @Bind(R.id.ib_toolbar_left)
    private ImageView ivMenu;
    @Bind(R.id.ib_toolbar_right)
    private View ivSearch;
    /**
     * Created together with the activity and added in onCreate, unless the restored one is there.
     */
    private ArtistListFragment artistListFragment =  new ArtistListFragment();
    private FragmentManager fragmentManager;

    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_artist_list_more);
                //初始化view
                setLeftTitle(getResources().getString(R.string.title_artist));
                setTitleColor(getResources().getColor(R.color.theme_black_tint));
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // Null only on a first launch. On recreation the restored fragment is already in
                // the container, and the transaction begun above is left uncommitted.
                if (savedInstanceState == null) {
                    //添加Fragment到FragmentTransaction
                    fragmentTransaction.add(R.id.artistlist_more, artistListFragment);
                    //提交
                    fragmentTransaction.commit();
                }
    }

    /**
     * These player callbacks forward unchanged to BaseMusicActivity.
     */
    @Override
    public void onPublish(int progress) {
        super.onPublish(progress);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        super.onBufferingUpdate(percent);
    }

    @Override
    public void onChange(Music music) {
        super.onChange(music);
    }

    @Override
    public void onPlayerPause() {
        super.onPlayerPause();
    }

    @Override
    public void onPlayerResume() {
        super.onPlayerResume();
    }

    @Override
    public void onTimer(long remain) {
        super.onTimer(remain);
    }

    @Override
    public void onMusicListUpdate() {
        super.onMusicListUpdate();
    }

}
