/*
 * Converts a TencentSearch result with Music.castTo so DownloadMusic can fetch it; subclasses
 * implement the three callbacks.
 */
package com.lanterel.music.executor;

import android.app.Activity;

import com.lanterel.music.model.Music;
import com.lanterel.music.model.TencentSearch;

/**
 * 下载 QQ 音乐搜索到的歌曲。
 */
public abstract class DownloadTencentSearchedMusic extends DownloadMusic {

    public DownloadTencentSearchedMusic(Activity activity, TencentSearch song) {
        super(activity, Music.castTo(song));
    }
}
