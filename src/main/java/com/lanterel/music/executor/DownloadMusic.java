/*
 * Downloads one song into the music directory and reports the outcome through three abstract
 * callbacks. execute waits for the network check, calls onPrepare, resolves a link for the song's
 * platform and hands it to download, which saves the file with HttpClient.downloadFile. Each
 * failure, including a missing link, reaches onExecuteFail, and success reaches onExecuteSuccess
 * with null.
 */
package com.lanterel.music.executor;

import android.app.Activity;
import android.text.TextUtils;

import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.model.DownloadInfo;
import com.lanterel.music.model.Music;
import com.lanterel.music.utils.FileUtils;
import com.lanterel.music.utils.NetworkUtils;

import java.io.File;

/**
 * 下载一首在线歌曲到 FileUtils.getMusicDir()，文件名为 getMp3FileName(歌手, 歌名)。
 * 链接按平台取得：百度先查下载信息，QQ 由 songmid 拼出，其他平台用歌曲自带的 path。
 */
public abstract class DownloadMusic {
    private final Activity mActivity;
    private final Music mMusic;

    /**
     * The constructor is package-private, so only subclasses in this package can create an
     * instance.
     */
    DownloadMusic(Activity activity, Music music) {
        mActivity = activity;
        mMusic = music;
    }

    public abstract void onPrepare();

    public abstract void onExecuteSuccess(Void aVoid);

    public abstract void onExecuteFail(Exception e);

    /** 有网络（WiFi 或移动数据）时开始：onPrepare，取链接，下载。 */
    public void execute() {
        // Without an activity no callback fires at all, not even onExecuteFail.
        if (mActivity == null) {
            return;
        }
        // The block runs only if checkWifiAndMobile calls it back, so onPrepare never fires when
        // the check does not go on.
        NetworkUtils.checkWifiAndMobile(mActivity, () -> {
            onPrepare();
            if (mMusic.getPlatform() == Music.PLATFORM.QQ) {
                download(Music.qqStreamUrl(mMusic.getSongmid()));
            } else if (mMusic.getPlatform() == Music.PLATFORM.BAIDU) {
                HttpClient.getMusicDownloadInfo(String.valueOf(mMusic.getSong_id()), new HttpCallback<DownloadInfo>() {
                    @Override
                    public void onSuccess(DownloadInfo info) {
                        // A null info or a null bitrate gives a null link, which download turns
                        // into onExecuteFail.
                        download(info == null || info.getBitrate() == null ? null : info.getBitrate().getFile_link());
                    }

                    @Override
                    public void onFail(Exception e) {
                        onExecuteFail(e);
                    }
                });
            } else {
                download(mMusic.getPath());
            }
        });
    }

    private void download(String url) {
        // Catches both null and empty links before any request is made.
        if (TextUtils.isEmpty(url)) {
            onExecuteFail(new IllegalStateException("没有找到下载链接：" + mMusic.getTitle()));
            return;
        }
        HttpClient.downloadFile(url, FileUtils.getMusicDir(),
                FileUtils.getMp3FileName(mMusic.getArtist(), mMusic.getTitle()), new HttpCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        // The downloaded File is not passed on; subclasses receive only null.
                        onExecuteSuccess(null);
                    }

                    @Override
                    public void onFail(Exception e) {
                        onExecuteFail(e);
                    }
                });
    }
}
