/*
 * Converts a SearchMusic.Song with Music.castTo so DownloadMusic can fetch it; subclasses
 * implement the callbacks.
 */
package com.lanterel.music.executor;

import android.app.Activity;

import com.lanterel.music.model.Music;
import com.lanterel.music.model.SearchMusic;

/**
 * 下载百度搜索到的歌曲。
 */
public abstract class DownloadSearchedMusic extends DownloadMusic {

    public DownloadSearchedMusic(Activity activity, SearchMusic.Song song) {
        super(activity, Music.castTo(song));
    }
}
