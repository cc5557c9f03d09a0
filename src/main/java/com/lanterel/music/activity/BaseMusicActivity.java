/*
 * Screen base with a bottom play bar tied to the global PlayService. The bar's views are found in
 * setupView only when the layout has R.id.play_bar. The activity registers as a player event
 * listener in onResume and unregisters in onDestroy, and the events update the bar's title,
 * artist, cover, play button and progress. Tapping the bar adds or shows a PlayFragment over the
 * content. Back hides that fragment before leaving the screen, and mPlayFragmentShow tracks
 * whether it is showing, including after the activity is recreated.
 */
package com.lanterel.music.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanterel.music.R;
import com.lanterel.music.application.MusicApplication;
import com.lanterel.music.fragment.PlayFragment;
import com.lanterel.music.model.Music;
import com.lanterel.music.service.OnPlayerEventListener;
import com.lanterel.music.service.PlayService;

/**
 * 带播放栏的界面：播放栏随播放事件更新，点击打开播放界面 PlayFragment，返回键先关闭它。
 */
public abstract class BaseMusicActivity extends BaseActivity implements OnPlayerEventListener,
        View.OnClickListener {
    /**
     * The fragment is found again by this tag after the activity is recreated.
     */
    private static final String TAG_PLAY_FRAGMENT = "play_fragment";

    private View mPlayBar;
    private ImageView mIvCover;
    private ImageView mIvPlay;
    private TextView mTvTitle;
    private TextView mTvArtist;
    private ProgressBar mProgressBar;
    private PlayFragment mPlayFragment;
    /**
     * Decides whether back hides the play screen or leaves the activity.
     */
    private boolean mPlayFragmentShow;

    public PlayService getPlayService() {
        return MusicApplication.getPlayService();
    }

    /**
     * The service is null until PlayService registers itself with MusicApplication, so callers
     * check it first.
     */
    protected boolean checkServiceAlive() {
        return getPlayService() != null;
    }

    @Override
    protected void setupView() {
        super.setupView();
        mPlayBar = findViewById(R.id.play_bar);
        // The bar's child views are looked up only when the bar exists. The other bar methods test
        // mPlayBar before touching them.
        if (mPlayBar != null) {
            mIvCover = (ImageView) findViewById(R.id.iv_play_bar_cover);
            mIvPlay = (ImageView) findViewById(R.id.iv_play_bar_play);
            mTvTitle = (TextView) findViewById(R.id.tv_play_bar_title);
            mTvArtist = (TextView) findViewById(R.id.tv_play_bar_artist);
            mProgressBar = (ProgressBar) findViewById(R.id.pb_play_bar);
        }
        // After recreation the fragment manager restores the fragment. Reusing it keeps
        // showPlayingFragment from adding a second copy, and its hidden state restores the flag.
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_PLAY_FRAGMENT);
        if (f instanceof PlayFragment) {
            mPlayFragment = (PlayFragment) f;
            mPlayFragmentShow = !f.isHidden();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        if (mPlayBar != null) {
            mPlayBar.setOnClickListener(this);
            mIvPlay.setOnClickListener(this);
            findViewById(R.id.iv_play_bar_next).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkServiceAlive()) {
            getPlayService().addOnPlayEventListener(this);
        }
        // The bar is redrawn on each resume from the service's current state. Null music is passed
        // when there is no service.
        refreshPlayBar();
    }

    @Override
    protected void onDestroy() {
        if (checkServiceAlive()) {
            getPlayService().removeOnPlayEventListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_bar:
                showPlayingFragment();
                break;
            case R.id.iv_play_bar_play:
                if (checkServiceAlive()) {
                    getPlayService().playPause();
                }
                break;
            case R.id.iv_play_bar_next:
                if (checkServiceAlive()) {
                    getPlayService().next();
                }
                break;
            default:
                break;
        }
    }

    /** 播放栏显示当前歌曲与状态 */
    private void refreshPlayBar() {
        PlayService service = getPlayService();
        showMusic(service == null ? null : service.getPlayingMusic());
        if (mPlayBar != null && service != null) {
            mIvPlay.setSelected(service.isPlaying());
            // The maximum is at least 1, so a zero duration still gives the bar a valid range. For
            // example, a duration of 0 gives a maximum of 1.
            mProgressBar.setMax(Math.max(service.getDuration(), 1));
        }
    }

    private void showMusic(Music music) {
        if (mPlayBar != null) {
            PlayFragment.showMusic(music, mTvTitle, mTvArtist, mIvCover, mProgressBar);
        }
    }

    /** 播放栏显示这首歌 */
    public void onPlay(Music music) {
        showMusic(music);
    }

    @Override
    public void onChange(Music music) {
        showMusic(music);
        if (mPlayBar != null && checkServiceAlive()) {
            mIvPlay.setSelected(getPlayService().isPlaying());
        }
    }

    @Override
    public void onPlayerPause() {
        if (mPlayBar != null) {
            mIvPlay.setSelected(false);
        }
    }

    @Override
    public void onPlayerResume() {
        if (mPlayBar != null) {
            mIvPlay.setSelected(true);
            // Same floor of 1 as in refreshPlayBar. onBufferingUpdate scales its value from this
            // maximum.
            mProgressBar.setMax(Math.max(getPlayService().getDuration(), 1));
        }
    }

    @Override
    public void onPublish(int progress) {
        if (mPlayBar != null) {
            mProgressBar.setProgress(progress);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (mPlayBar != null) {
            // The buffer percent is scaled to the bar's maximum. For example, a maximum of 240000
            // at 50 percent gives 120000.
            mProgressBar.setSecondaryProgress(mProgressBar.getMax() * percent / 100);
        }
    }

    @Override
    public void onTimer(long remain) {
        // 播放栏不显示定时，MusicActivity 在菜单上显示
    }

    @Override
    public void onMusicListUpdate() {
        refreshPlayBar();
    }

    /**
     * The first call adds the fragment over android.R.id.content under the tag, and later calls
     * only show it again. commitAllowingStateLoss lets this run even after state has been saved.
     */
    public void showPlayingFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        if (mPlayFragment == null) {
            mPlayFragment = new PlayFragment();
            ft.add(android.R.id.content, mPlayFragment, TAG_PLAY_FRAGMENT);
        } else {
            ft.show(mPlayFragment);
        }
        ft.commitAllowingStateLoss();
        // The flag is set at once, even though the transaction itself runs later.
        mPlayFragmentShow = true;
    }

    public void hidePlayingFragment() {
        if (mPlayFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .hide(mPlayFragment).commitAllowingStateLoss();
        }
        // The flag is cleared even when no fragment was ever created.
        mPlayFragmentShow = false;
    }

    public boolean isPlayFragmentShow() {
        return mPlayFragmentShow;
    }

    @Override
    public void onBackPressed() {
        if (isPlayFragmentShow()) {
            hidePlayingFragment();
        } else {
            super.onBackPressed();
        }
    }

    /** 打开“我的歌单”，选一个歌单加入这首歌 */
    public void addToSongList(Music music) {
        // The Music object travels as an intent extra, so it must be Parcelable or Serializable.
        Intent intent = new Intent(this, MySongListActivity.class);
        intent.putExtra("music", music);
        startActivity(intent);
    }
}
