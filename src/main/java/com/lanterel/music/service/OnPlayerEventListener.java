package com.lanterel.music.service;

import com.lanterel.music.model.Music;

/**
 * 播放事件，PlayService 总在主线程回调。
 */
public interface OnPlayerEventListener {

    /** 播放进度（毫秒），播放中约每 300ms 一次 */
    void onPublish(int progress);

    /** 缓冲百分比 0..100 */
    void onBufferingUpdate(int percent);

    /** 切换到一首歌（null 表示没有歌） */
    void onChange(Music music);

    void onPlayerPause();

    void onPlayerResume();

    /** 定时停止的剩余毫秒数，0 表示没有定时 */
    void onTimer(long remain);

    /** 播放列表变了 */
    void onMusicListUpdate();
}
