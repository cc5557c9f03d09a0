/*
 * Static helpers that fetch a Music item from its source platform, either as a ringtone or as a
 * saved song. setRingtone checks the write-settings permission on Android M and later, then shows
 * a progress dialog, empties the sound directory and downloads through HttpClient, handing the
 * file to MusicUtils.setRinger. download skips songs already saved in the music directory;
 * otherwise it wraps the Music in a platform-specific search model, runs the matching download
 * executor and reports back through DownLoadFinish. Both methods choose a branch by
 * Music.getPlatform, handling BAIDU, QQ and KUGOU, and cast the Context to Activity, so callers
 * must pass an Activity.
 */
package com.lanterel.music.utils.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.InterstitialAd;
import com.lanterel.music.R;
import com.lanterel.music.activity.BaseActivity;
import com.lanterel.music.application.AppConfig;
import com.lanterel.music.executor.DownloadKuGouSearchedMusic;
import com.lanterel.music.executor.DownloadSearchedMusic;
import com.lanterel.music.executor.DownloadTencentSearchedMusic;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.model.DownloadInfo;
import com.lanterel.music.model.KuGouSearch;
import com.lanterel.music.model.Music;
import com.lanterel.music.model.SearchMusic;
import com.lanterel.music.model.TencentSearch;
import com.lanterel.music.utils.FileUtils;
import com.lanterel.music.utils.MusicUtils;
import com.lanterel.music.utils.ToastUtils;

import java.io.File;
import java.util.Random;

public class PlayerUtils {
    /**
     * Request code passed to startActivityForResult when sending the user to the write-settings
     * screen, so the Activity's result handler can tell this request apart.
     */
    private static final int REQUEST_WRITE_SETTINGS = 0x01;
    private InterstitialAd mInterstitialAd;

    /**
     * The Context must be an Activity, since the permission branch casts it to start the settings
     * screen; the ringtone is set only after a download succeeds.
     */
    public static void setRingtone(final Context context, final Music music) {
        // From API 23 writing system settings needs a user grant; without it the user is sent to
        // grant it and no download starts, so the caller must call again afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  && !Settings.System.canWrite(context)) {
            ToastUtils.show(R.string.toast_setRingtone_no_permission);
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            ((Activity)context).startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
        }else {
            // Non-cancelable horizontal dialog with a 0 to 100 bar; every download callback
            // dismisses it on success or on failure.
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setTitle(R.string.dialog_setRingtone_title);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_style));
            dialog.show();

            // Empties the sound directory before downloading, so the new ringtone ends up as the
            // only file there.
            File file = new File(FileUtils.getSoundDir());
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].exists()) {
                    files[i].delete();
                }
            }

            // Baidu needs a lookup first: getMusicDownloadInfo turns the song id into a file link,
            // and only then is the file downloaded.
            if(music.getPlatform() == Music.PLATFORM.BAIDU) {
                HttpClient.getMusicDownloadInfo("" + music.getSong_id(), new HttpCallback<DownloadInfo>() {
                    @Override
                    public void onSuccess(DownloadInfo response) {
                        if(response!=null&&response.getBitrate()!=null) {
                            String songUrl = response.getBitrate().getFile_link();

                            HttpClient.downloadFile(songUrl, FileUtils.getSoundDir(), "FreeMusic音乐铃声_" + music.getTitle(), new HttpCallback<File>() {
                                @Override
                                public void onSuccess(File file) {
                                    dialog.dismiss();
                                    MusicUtils.setRinger(context, file);
                                }

                                @Override
                                public void onProgress(float progress) {
                                    // Progress arrives as a fraction, so 0.374 times 100 gives 37
                                    // after the int cast, matching the bar's max of 100.
                                    dialog.setProgress((int) (progress * 100));
                                }

                                @Override
                                public void onFail(Exception e) {
                                    ToastUtils.show(R.string.toast_setRingtone_failed);
                                    dialog.dismiss();
                                }
                            });
                        }else {
                            // A null response or bitrate goes to this callback's own onFail, which
                            // only dismisses the dialog and, unlike the download's onFail, shows
                            // no failure toast.
                            onFail(null);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        dialog.dismiss();
                    }
                });
            }else if(music.getPlatform() == Music.PLATFORM.QQ) {
                // QQ songs are downloaded straight from a URL built around the song's mid, with no
                // lookup step.
                HttpClient.downloadFile("http://dl.stream.qqmusic.qq.com/C100"+music.getSongmid()+".m4a?vkey=YOUR_VKEY&guid=YOUR_GUID&fromtag=1", FileUtils.getSoundDir(), "FreeMusic音乐铃声_" + music.getTitle(), new HttpCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        dialog.dismiss();
                        MusicUtils.setRinger(context, file);
                    }

                    @Override
                    public void onProgress(float progress) {
                        dialog.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onFail(Exception e) {
                        ToastUtils.show(R.string.toast_setRingtone_failed);
                        dialog.dismiss();
                    }
                });
            }else if(music.getPlatform() == Music.PLATFORM.KUGOU) {
                // KuGou entries already carry a downloadable URL in getPath, so it is used as is.
                HttpClient.downloadFile(music.getPath(), FileUtils.getSoundDir(), "FreeMusic音乐铃声_" + music.getTitle(), new HttpCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        dialog.dismiss();
                        MusicUtils.setRinger(context, file);
                    }

                    @Override
                    public void onProgress(float progress) {
                        dialog.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onFail(Exception e) {
                        ToastUtils.show(R.string.toast_setRingtone_failed);
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Overload for callers that don't need to know how the download ended; both callbacks do
     * nothing.
     */
    public static void download(final Context context, final Music music) {
        download(context, music, new DownLoadFinish() {
            @Override
            public void success() {

            }

            @Override
            public void fail() {

            }
        });
    }

    public static void download(final Context context, final Music music, final DownLoadFinish downLoadFinish) {
        // Target path built from artist and title; if that file already exists nothing runs and
        // neither callback fires.
        String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(music.getArtist(),music.getTitle());
        File file = new File(path);
        if (!file.exists()) {
            if(music.getPlatform() == Music.PLATFORM.BAIDU) {
                // Each branch converts the Music into its executor's own search model and runs it;
                // the three branches differ only in these two types.
                new DownloadSearchedMusic((Activity) context, SearchMusic.Song.getInstance(music)) {
                    @Override
                    public void onPrepare() {

                    }

                    @Override
                    public void onExecuteSuccess(Void aVoid) {
                        ToastUtils.show(context.getString(R.string.now_download, music.getTitle()));

                        // Shows an ad with a chance of 1 in AD_POPUP_NUM/2: a value of 10 gives
                        // nextInt(5), a 1-in-5 chance. The constant must be at least 2, because
                        // nextInt rejects a bound below 1, and context must be a BaseActivity
                        // here.
                        int num = new Random().nextInt(AppConfig.AD_POPUP_NUM / 2);
                        if(num==0) {
                            ((BaseActivity)context).loadAD();
                        }

                        downLoadFinish.success();
                    }

                    @Override
                    public void onExecuteFail(Exception e) {
                        ToastUtils.show(R.string.unable_to_download);
                        downLoadFinish.fail();
                    }
                }.execute();
            }else if(music.getPlatform() == Music.PLATFORM.QQ) {
                new DownloadTencentSearchedMusic((Activity) context, TencentSearch.getInstance(music)) {
                    @Override
                    public void onPrepare() {

                    }

                    @Override
                    public void onExecuteSuccess(Void aVoid) {
                        ToastUtils.show(context.getString(R.string.now_download, music.getTitle()));

                        int num = new Random().nextInt(AppConfig.AD_POPUP_NUM / 2);
                        if(num==0) {
                            ((BaseActivity)context).loadAD();
                        }

                        downLoadFinish.success();
                    }

                    @Override
                    public void onExecuteFail(Exception e) {
                        ToastUtils.show(R.string.unable_to_download);
                        downLoadFinish.fail();
                    }
                }.execute();
            }else if(music.getPlatform() == Music.PLATFORM.KUGOU) {
                new DownloadKuGouSearchedMusic((Activity) context, KuGouSearch.getInstance(music)) {
                    @Override
                    public void onPrepare() {

                    }

                    @Override
                    public void onExecuteSuccess(Void aVoid) {
                        ToastUtils.show(context.getString(R.string.now_download, music.getTitle()));

                        int num = new Random().nextInt(AppConfig.AD_POPUP_NUM / 2);
                        if(num==0) {
                            ((BaseActivity)context).loadAD();
                        }

                        downLoadFinish.success();
                    }

                    @Override
                    public void onExecuteFail(Exception e) {
                        ToastUtils.show(R.string.unable_to_download);
                        downLoadFinish.fail();
                    }
                }.execute();
            }
        } 
    }

    /**
     * Completion callback for download: success runs after the toast and ad check, fail after the
     * failure toast.
     */
    public interface DownLoadFinish {
        void success();
        void fail();
    }
}
