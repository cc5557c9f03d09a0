/*
 * Runs one MediaPlayer over an in-memory queue of Music. It moves between idle, preparing, playing
 * and paused states and reports each change to listeners and to the notification. playAt is the
 * single way a song starts: it resets the player, picks a source (stored path, QQ stream URL or a
 * fetched Baidu download link) and prepares asynchronously, and onPrepared then starts playback. A
 * request counter makes link callbacks that arrive after another song or a stop do nothing. A
 * handler loop publishes progress while playing, and an optional quit timer pauses or abandons
 * playback when it runs out.
 */
package com.lanterel.music.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lanterel.music.R;
import com.lanterel.music.activity.MusicActivity;
import com.lanterel.music.application.MusicApplication;
import com.lanterel.music.enums.PlayModeEnum;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.model.DownloadInfo;
import com.lanterel.music.model.Music;
import com.lanterel.music.utils.Preferences;
import com.lanterel.music.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 音乐播放服务：播放队列、播放/暂停、上一首/下一首（按播放模式）、播放事件、定时停止和通知栏。
 * 所有状态只在主线程改动，别的线程的调用会先交给主线程。
 */
public class PlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {
    /**
     * Extra set to true on the intent that the notification uses to open MusicActivity.
     */
    public static final String EXTRA_NOTIFICATION = "com.lanterel.music.notification";
    private static final String CHANNEL_ID = "play";
    private static final int NOTIFICATION_ID = 0x111;
    /**
     * While playing, progress is republished every 300 ms.
     */
    private static final long PUBLISH_INTERVAL = 300;
    /**
     * These four states decide which commands act and which player callbacks are honoured.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;

    /**
     * Bound to the main looper, so every posted runnable, including commands from other threads,
     * runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Music> mMusicList = new ArrayList<>();
    /**
     * Copy-on-write lets a listener unregister itself during a callback loop without a concurrent
     * modification error.
     */
    private final List<OnPlayerEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final Random mRandom = new Random();
    private MediaPlayer mPlayer;
    private NotificationManager mNotificationManager;
    private Music mPlayingMusic;
    /**
     * Stays -1 until the first song is chosen; step and playPause treat it as nothing played yet
     * and start at 0.
     */
    private int mPlayingPosition = -1;
    private PlayModeEnum mMode = PlayModeEnum.LOOP;
    private int mState = STATE_IDLE;
    /** 每次开始播放加一，用来丢弃过期的取链接回调 */
    private int mRequest;
    /**
     * Remaining quit-timer milliseconds as last reported; 0 means no timer.
     */
    private long mQuitRemain;
    /** 定时停止的时刻（SystemClock.elapsedRealtime），剩余时间由它算出，迟到的一跳不会累积 */
    private long mQuitAt;

    /**
     * Reposts itself only while in STATE_PLAYING, so leaving that state ends the loop. pause and
     * playAt also remove a pending post, which stops a second loop from starting on the next
     * resume.
     */
    private final Runnable mPublishRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState == STATE_PLAYING) {
                int position = mPlayer.getCurrentPosition();
                for (OnPlayerEventListener l : mListeners) {
                    l.onPublish(position);
                }
                mHandler.postDelayed(this, PUBLISH_INTERVAL);
            }
        }
    };

    /**
     * Each tick recomputes the remaining time from mQuitAt, so a late tick shortens the next wait
     * instead of drifting. Example with 2500 ms: the first tick at 1000 sees 1500 left and waits
     * 1000; at 2000 it sees 500 and waits 500; at 2500 it sees 0 and stops.
     */
    private final Runnable mQuitRunnable = new Runnable() {
        @Override
        public void run() {
            mQuitRemain = Math.max(mQuitAt - SystemClock.elapsedRealtime(), 0);
            if (mQuitRemain == 0) {
                stopPlayback();
            } else {
                mHandler.postDelayed(this, Math.min(mQuitRemain, 1000));
            }
            notifyTimer();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnErrorListener(this);
        // Restores the mode from the int that Preferences stores, which is 0 when nothing was
        // saved.
        mMode = PlayModeEnum.valueOf(Preferences.getPlayMode());
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; on earlier versions CHANNEL_ID is
        // ignored by the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Publishes this instance globally, so the receiver and the UI can reach it without
        // binding; onBind returns null.
        MusicApplication.setPlayService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing it; the queue lives only in memory
        // and would be empty anyway.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Drops pending progress ticks, quit-timer ticks and queued commands before the player is
        // released, so none of them runs against a released MediaPlayer.
        mHandler.removeCallbacksAndMessages(null);
        mPlayer.release();
        mState = STATE_IDLE;
        stopForeground(true);
        mNotificationManager.cancel(NOTIFICATION_ID);
        MusicApplication.setPlayService(null);
        super.onDestroy();
    }

    /** 换播放队列，可在任何线程调用 */
    public void setMusicList(List<Music> list) {
        // The caller's list is copied before the thread switch, so later changes to it don't reach
        // the queue; null becomes an empty queue.
        final List<Music> copy = list == null ? new ArrayList<Music>() : new ArrayList<>(list);
        runOnMain(() -> {
            mMusicList.clear();
            mMusicList.addAll(copy);
            for (OnPlayerEventListener l : mListeners) {
                l.onMusicListUpdate();
            }
        });
    }

    /** 以指定模式播放队列里的第 position 首，可在任何线程调用 */
    public void play(final int position, final PlayModeEnum mode) {
        // A null mode keeps the current one; playAt turns an out-of-range position into 0.
        runOnMain(() -> {
            if (mode != null) {
                mMode = mode;
            }
            playAt(position);
        });
    }

    /**
     * A press during preparation abandons the pending song rather than waiting for it. From idle
     * it replays the last position, or the first song if none has played.
     */
    public void playPause() {
        if (mState == STATE_PLAYING) {
            pause();
        } else if (mState == STATE_PAUSE) {
            resume();
        } else if (mState == STATE_PREPARING) {
            stopPlayback();
        } else {
            playAt(Math.max(mPlayingPosition, 0));
        }
    }

    public void next() {
        // In single mode this replays the same song; in shuffle mode it may pick the current song
        // again.
        playAt(step(1));
    }

    public void prev() {
        playAt(step(-1));
    }

    /**
     * Ignored while idle or preparing, when the player has no prepared source. Listeners get the
     * target position at once instead of waiting for the next tick.
     */
    public void seekTo(int msec) {
        if (mState == STATE_PLAYING || mState == STATE_PAUSE) {
            mPlayer.seekTo(msec);
            for (OnPlayerEventListener l : mListeners) {
                l.onPublish(msec);
            }
        }
    }

    /** 定时停止：millis 后停止播放，每秒回调 onTimer；0 取消定时 */
    public void startQuitTimer(long millis) {
        // Any earlier timer is cancelled first, so a new call restarts the countdown, and 0 or a
        // negative value only cancels.
        mHandler.removeCallbacks(mQuitRunnable);
        mQuitRemain = Math.max(millis, 0);
        mQuitAt = SystemClock.elapsedRealtime() + mQuitRemain;
        if (mQuitRemain > 0) {
            // The first tick comes after one full second.
            mHandler.postDelayed(mQuitRunnable, 1000);
        }
        // Reports the new remaining time at once, including 0 on cancel.
        notifyTimer();
    }

    public Music getPlayingMusic() {
        return mPlayingMusic;
    }

    public int getPlayingPosition() {
        return mPlayingPosition;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public boolean isPause() {
        return mState == STATE_PAUSE;
    }

    /** 当前歌曲时长（毫秒），未准备好时为 0 */
    public int getDuration() {
        // MediaPlayer gives a valid duration only after preparation, so 0 is returned otherwise.
        return mState == STATE_PLAYING || mState == STATE_PAUSE ? mPlayer.getDuration() : 0;
    }

    public void addOnPlayEventListener(OnPlayerEventListener listener) {
        // Null and duplicates are skipped, so each listener gets each event once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnPlayEventListener(OnPlayerEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Already on the main thread, the change is applied before the call returns. From another
     * thread it is posted and applied later.
     */
    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    /** 按播放模式求下一首（dir=1）或上一首（dir=-1）的位置 */
    private int step(int dir) {
        // Returns 0 for an empty queue or before anything has played. In loop mode with size 5,
        // dir -1 from position 0 gives (0 - 1 + 5) % 5 = 4, and dir 1 from 4 gives 0; adding size
        // keeps the sum non-negative.
        int size = mMusicList.size();
        if (size == 0 || mPlayingPosition < 0) {
            return 0;
        }
        switch (mMode) {
            case SHUFFLE:
                return mRandom.nextInt(size);
            case SINGLE:
                return mPlayingPosition;
            default:
                return (mPlayingPosition + dir + size) % size;
        }
    }

    /**
     * An empty queue does nothing and leaves the current state as it is.
     */
    private void playAt(int position) {
        if (mMusicList.isEmpty()) {
            return;
        }
        // Any invalid position falls back to the first song.
        mPlayingPosition = position < 0 || position >= mMusicList.size() ? 0 : position;
        mPlayingMusic = mMusicList.get(mPlayingPosition);
        // The new request id makes a link callback from the previous song see a mismatch and
        // return.
        final int request = ++mRequest;
        // The old progress loop is stopped before the reset, so it never reads a position from a
        // player that was just reset.
        mHandler.removeCallbacks(mPublishRunnable);
        // MediaPlayer accepts a new setDataSource only after a reset.
        mPlayer.reset();
        mState = STATE_PREPARING;
        // Listeners hear about the new song before its source is ready; playback begins later in
        // onPrepared.
        for (OnPlayerEventListener l : mListeners) {
            l.onChange(mPlayingMusic);
        }
        updateNotification();

        final Music music = mPlayingMusic;
        // Sources are tried in order: a stored path first, then a QQ stream built from songmid,
        // otherwise a download link fetched for the Baidu song id.
        if (!TextUtils.isEmpty(music.getPath())) {
            startSource(music.getPath());
        } else if (music.getPlatform() == Music.PLATFORM.QQ && !TextUtils.isEmpty(music.getSongmid())) {
            startSource(Music.qqStreamUrl(music.getSongmid()));
        } else {
            // 百度的歌没有路径，先取下载链接
            HttpClient.getMusicDownloadInfo(String.valueOf(music.getSong_id()), new HttpCallback<DownloadInfo>() {
                @Override
                public void onSuccess(DownloadInfo response) {
                    // A response for a song that is no longer requested is dropped.
                    if (request != mRequest) {
                        return;
                    }
                    if (response != null && response.getBitrate() != null
                            && !TextUtils.isEmpty(response.getBitrate().getFile_link())) {
                        startSource(response.getBitrate().getFile_link());
                    } else {
                        // A response without a usable link is handled like a failed request.
                        onFail(null);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    if (request == mRequest) {
                        playFailed();
                    }
                }
            });
        }
    }

    /**
     * setDataSource can throw for a bad URL or player state. prepareAsync reports its result later
     * through onPrepared or onError.
     */
    private void startSource(String url) {
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            playFailed();
        }
    }

    private void playFailed() {
        ToastUtils.show(R.string.playback_play_fail);
        toIdle();
    }

    /** 放弃这首歌的准备或播放，过期的取链接回调随之作废 */
    private void toIdle() {
        // Bumping the request id voids an outstanding link fetch, so a late response cannot
        // restart playback after a stop or failure.
        mRequest++;
        mPlayer.reset();
        mState = STATE_IDLE;
        for (OnPlayerEventListener l : mListeners) {
            // Listeners see an abandoned song as a pause.
            l.onPlayerPause();
        }
        updateNotification();
    }

    private void pause() {
        mPlayer.pause();
        mState = STATE_PAUSE;
        mHandler.removeCallbacks(mPublishRunnable);
        for (OnPlayerEventListener l : mListeners) {
            l.onPlayerPause();
        }
        updateNotification();
    }

    private void resume() {
        mPlayer.start();
        mState = STATE_PLAYING;
        // Posted rather than run, so the first progress tick comes after the listeners and the
        // notification have been updated.
        mHandler.post(mPublishRunnable);
        for (OnPlayerEventListener l : mListeners) {
            l.onPlayerResume();
        }
        updateNotification();
    }

    /** 停止播放：播放中则暂停，准备中则放弃 */
    private void stopPlayback() {
        // Paused and idle states are left as they are.
        if (mState == STATE_PLAYING) {
            pause();
        } else if (mState == STATE_PREPARING) {
            toIdle();
        }
    }

    private void notifyTimer() {
        for (OnPlayerEventListener l : mListeners) {
            l.onTimer(mQuitRemain);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts only when still preparing, so a prepare that finishes after the song was
        // abandoned does not start playback.
        if (mState == STATE_PREPARING) {
            resume();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A completion that arrives while not playing is ignored.
        if (mState == STATE_PLAYING) {
            playAt(step(1)); // 单曲循环时 step 返回当前这首
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        for (OnPlayerEventListener l : mListeners) {
            l.onBufferingUpdate(percent);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any player error abandons the song. Returning true stops MediaPlayer from also calling
        // onCompletion, which would otherwise move on to the next song.
        playFailed();
        return true;
    }

    /** 通知栏：歌名、歌手，点击打开 MusicActivity 的播放界面 */
    private void updateNotification() {
        // Nothing is shown before a first song has been chosen.
        if (mPlayingMusic == null) {
            return;
        }
        Intent intent = new Intent(this, MusicActivity.class);
        intent.putExtra(EXTRA_NOTIFICATION, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE exists only from API 23, and newer Android versions require an explicit
        // mutability flag on the PendingIntent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // Preparing counts as playing, so the notification stays ongoing while a song loads.
        boolean playing = mState == STATE_PLAYING || mState == STATE_PREPARING;
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(mPlayingMusic.getTitle())
                .setContentText(mPlayingMusic.getArtist())
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, flags))
                .setOngoing(playing)
                .build();
        if (playing) {
            try {
                // Foreground status keeps the service alive during playback.
                startForeground(NOTIFICATION_ID, notification);
                return;
            } catch (RuntimeException e) {
                // 不能前台运行时退回普通通知
            }
        } else {
            // Leaves foreground status but keeps the notification, so a paused song can still be
            // reopened from it.
            stopForeground(false);
        }
        // Reached when paused or idle, or when startForeground threw; the same id replaces the
        // earlier notification.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
}
