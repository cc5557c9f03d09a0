/*
 * Play list screen that shows one PlaylistFragment as the only page of a ViewPager, with the title
 * set on the left. Setup runs only while checkServiceAlive returns true; otherwise onCreate stops
 * after setting the layout. Every player event callback, and setListener and onBackPressed, just
 * passes on to the base class, so playback updates are handled there.
 */
package com.lanterel.music.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.lanterel.music.R;
import com.lanterel.music.adapter.FragmentAdapter;
import com.lanterel.music.adapter.SearchMusicAdapter;
import com.lanterel.music.application.AppConfig;
import com.lanterel.music.fragment.PlaylistFragment;
import com.lanterel.music.model.Music;
import com.lanterel.music.service.OnPlayerEventListener;
import com.lanterel.music.utils.ToastUtils;
import com.lanterel.music.utils.binding.Bind;

import java.util.Random;

/**
 * 播放列表主界面
 */
public class PlayListTypeActivity extends BaseMusicActivity implements OnPlayerEventListener {
    private static final int REQUEST_WRITE_SETTINGS = 1;
    @Bind(R.id.viewpager)
    private ViewPager mViewPager;
    private PlaylistFragment playlistFragment;
    private SearchMusicAdapter mAdapter = new SearchMusicAdapter();
    private ProgressDialog mProgressDialog;
    private Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_type);

        // On this early return nothing below runs, so the pager gets no adapter and
        // mProgressDialog and playlistFragment stay null.
        if (!checkServiceAlive()) {
            return;
        }
        mProgressDialog = new ProgressDialog(PlayListTypeActivity.this);
        mProgressDialog.setMessage(getString(R.string.loading));
        playlistFragment = new PlaylistFragment();
        // The adapter is given one fragment, so the pager has exactly one page.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(playlistFragment);
        mViewPager.setAdapter(adapter);

        setLeftTitle(getString(R.string.title_play_list));
        setTitleColor(getResources().getColor(R.color.theme_black_tint));
    }
    private void initShowAD() {
        // Shows an ad about once in AD_POPUP_NUM calls, since only a result of 0 from the range 0
        // to AD_POPUP_NUM - 1 calls loadAD.
        int num = random.nextInt(AppConfig.AD_POPUP_NUM);
        if(num == 0) {
            loadAD();
        }
    }
    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // canWrite exists only from API 23; the toast tells the user that permission was granted
        // and to repeat the action to set the ringtone.
        if (requestCode == REQUEST_WRITE_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                ToastUtils.show("授权成功，请在再次操作以设置铃声");
            }
        }
    }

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

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

}
