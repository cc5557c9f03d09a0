/*
 * Converts a MusicBySl song with Music.castTo and leaves the three callbacks to subclasses.
 */
package com.lanterel.music.executor;

import android.app.Activity;

import com.lanterel.music.model.Music;
import com.lanterel.music.model.MusicBySl;

/**
 * 下载歌单（及歌手主页）里的歌曲。
 */
public abstract class DownloadSLMusic extends DownloadMusic {

    public DownloadSLMusic(Activity activity, MusicBySl song) {
        super(activity, Music.castTo(song));
    }
}
