/*
 * Full playback screen that registers as a PlayService event listener while its view exists. It
 * mirrors playback state on the title, artist, cover, play button, times and seek bar. refresh
 * reads the current song and duration from the service on creation, when the screen is shown again
 * and on list updates. Progress events move the bar unless the user is dragging it. Control taps
 * and seeks go straight to the service and do nothing while it is not running.
 */
package com.lanterel.music.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanterel.music.R;
import com.lanterel.music.activity.BaseMusicActivity;
import com.lanterel.music.application.MusicApplication;
import com.lanterel.music.model.Music;
import com.lanterel.music.service.OnPlayerEventListener;
import com.lanterel.music.service.PlayService;
import com.lanterel.music.utils.BitmapUtils;
import com.lanterel.music.utils.SystemUtils;


/**
 * 正在播放界面：歌名、歌手、封面、进度条，上一首 / 播放暂停 / 下一首。
 */
public class PlayFragment extends Fragment implements OnPlayerEventListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private TextView mTvTitle;
    private TextView mTvArtist;
    private TextView mTvCurrent;
    private TextView mTvTotal;
    private ImageView mIvCover;
    private ImageView mIvPlay;
    private SeekBar mSbProgress;
    /**
     * True between the start and end of a seek-bar touch. While it is set, onPublish leaves the
     * bar and time alone so the thumb does not jump under the finger.
     */
    private boolean mDragging;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play, container, false);
        mTvTitle = (TextView) view.findViewById(R.id.tv_play_title);
        mTvArtist = (TextView) view.findViewById(R.id.tv_play_artist);
        mTvCurrent = (TextView) view.findViewById(R.id.tv_play_current);
        mTvTotal = (TextView) view.findViewById(R.id.tv_play_total);
        mIvCover = (ImageView) view.findViewById(R.id.iv_play_cover);
        mIvPlay = (ImageView) view.findViewById(R.id.iv_play_play);
        mSbProgress = (SeekBar) view.findViewById(R.id.sb_play_progress);
        mSbProgress.setOnSeekBarChangeListener(this);
        mIvPlay.setOnClickListener(this);
        view.findViewById(R.id.iv_play_back).setOnClickListener(this);
        view.findViewById(R.id.iv_play_prev).setOnClickListener(this);
        view.findViewById(R.id.iv_play_next).setOnClickListener(this);
        // Registration happens only if the service is already running; otherwise no events reach
        // this screen, and it relies on refresh when shown again.
        PlayService service = MusicApplication.getPlayService();
        if (service != null) {
            service.addOnPlayEventListener(this);
        }
        // Fills the views at once instead of waiting for the next event.
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed together with the view, so the service stops calling into views
        // that are gone.
        PlayService service = MusicApplication.getPlayService();
        if (service != null) {
            service.removeOnPlayEventListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment keeps its view, so it re-reads the song and duration when shown again
        // to stay current.
        if (!hidden) {
            refresh();
        }
    }

    private void refresh() {
        PlayService service = MusicApplication.getPlayService();
        // onChange resets both times to 00:00, so updateDuration must run after it to show the
        // real total.
        onChange(service == null ? null : service.getPlayingMusic());
        updateDuration();
    }

    private void updateDuration() {
        PlayService service = MusicApplication.getPlayService();
        int duration = service == null ? 0 : service.getDuration();
        // The maximum is at least 1 so the bar keeps a valid range with nothing loaded; for
        // example, duration 0 gives max 1 and a total of 00:00.
        mSbProgress.setMax(Math.max(duration, 1));
        mTvTotal.setText(SystemUtils.formatTime("mm:ss", duration));
    }

    @Override
    public void onClick(View v) {
        PlayService service = MusicApplication.getPlayService();
        switch (v.getId()) {
            case R.id.iv_play_back:
                // Only a BaseMusicActivity can hide this fragment; in any other host the back
                // button does nothing.
                if (getActivity() instanceof BaseMusicActivity) {
                    ((BaseMusicActivity) getActivity()).hidePlayingFragment();
                }
                break;
            case R.id.iv_play_play:
                if (service != null) {
                    service.playPause();
                }
                break;
            case R.id.iv_play_prev:
                if (service != null) {
                    service.prev();
                }
                break;
            case R.id.iv_play_next:
                if (service != null) {
                    service.next();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the song (or none) with its progress at 0; the play bar of BaseMusicActivity shows it
     * this way too.
     */
    public static void showMusic(Music music, TextView title, TextView artist, ImageView cover,
                                 ProgressBar progress) {
        // With no song, the title shows the no-music text and the artist is left blank.
        title.setText(music == null ? title.getContext().getString(R.string.playback_no_music) : music.getTitle());
        artist.setText(music == null ? "" : music.getArtist());
        // A null song or an empty cover path falls back to the default play-bar cover.
        if (music != null && !TextUtils.isEmpty(music.getCoverPath())) {
            BitmapUtils.displayImage(cover, music.getCoverPath());
        } else {
            cover.setImageResource(R.drawable.ic_play_bar_cover);
        }
        // Both the played and buffered parts are cleared; later progress and buffering events fill
        // them in again.
        progress.setProgress(0);
        progress.setSecondaryProgress(0);
    }

    @Override
    public void onChange(Music music) {
        showMusic(music, mTvTitle, mTvArtist, mIvCover, mSbProgress);
        PlayService service = MusicApplication.getPlayService();
        // The play button is selected exactly while the service reports that it is playing.
        mIvPlay.setSelected(service != null && service.isPlaying());
        // Both times reset to 00:00 for the new song; the total comes back through updateDuration
        // in refresh or onPlayerResume.
        mTvCurrent.setText(SystemUtils.formatTime("mm:ss", 0));
        mTvTotal.setText(SystemUtils.formatTime("mm:ss", 0));
    }

    @Override
    public void onPlayerPause() {
        mIvPlay.setSelected(false);
    }

    @Override
    public void onPlayerResume() {
        mIvPlay.setSelected(true);
        // The duration is read again here because onChange left the total at 00:00.
        updateDuration();
    }

    @Override
    public void onPublish(int progress) {
        if (!mDragging) {
            mSbProgress.setProgress(progress);
            mTvCurrent.setText(SystemUtils.formatTime("mm:ss", progress));
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Converts the buffer percentage into bar units, multiplying first so integer division
        // keeps precision; for example, max 200000 at 50 percent gives 100000.
        mSbProgress.setSecondaryProgress(mSbProgress.getMax() * percent / 100);
    }

    @Override
    public void onTimer(long remain) {
        // 定时显示在 MusicActivity 的菜单上
    }

    @Override
    public void onMusicListUpdate() {
        refresh();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the time label here; progress set from onPublish has already
        // written the label.
        if (fromUser) {
            mTvCurrent.setText(SystemUtils.formatTime("mm:ss", progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mDragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared before seeking so the next progress event moves the bar again.
        mDragging = false;
        PlayService service = MusicApplication.getPlayService();
        if (service != null) {
            // Seeks once on release, to the thumb's final position, rather than on every drag
            // step.
            service.seekTo(seekBar.getProgress());
        }
    }
}
