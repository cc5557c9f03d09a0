/*
 * Converts a TodayMusic song with Music.castTo for DownloadMusic; subclasses implement the
 * callbacks.
 */
package com.lanterel.music.executor;

import android.app.Activity;

import com.lanterel.music.model.Music;
import com.lanterel.music.model.TodayMusic;

/**
 * 下载今日推荐的歌曲。
 */
public abstract class DownloadTodayMusic extends DownloadMusic {

    public DownloadTodayMusic(Activity activity, TodayMusic song) {
        super(activity, Music.castTo(song));
    }
}
