/*
 * Adapts a KuGou search result into a Music through Music.castTo so the DownloadMusic flow can
 * fetch it; subclasses supply the callbacks.
 */
package com.lanterel.music.executor;

import android.app.Activity;

import com.lanterel.music.model.Music;
import com.lanterel.music.model.KuGouSearch;

/**
 * 下载酷狗搜索到的歌曲。
 */
public abstract class DownloadKuGouSearchedMusic extends DownloadMusic {

    public DownloadKuGouSearchedMusic(Activity activity, KuGouSearch song) {
        super(activity, Music.castTo(song));
    }
}
