/*
 * Shows one remote song list: the intent carries the list id, title and cover, and onCreate binds
 * the header and fetches every track once through HttpClient into the adapter. Tapping a row, or
 * the loop or shuffle button, first rebuilds the play service's queue from every adapter row
 * through initPlayList, and only then starts playback, so the index passed to play matches the row
 * order. Each row's more button opens a menu for setting a ringtone, adding the song to a personal
 * song list, or downloading it. Preferences holds the play mode: row taps read it and the mode
 * buttons write it.
 */
package com.lanterel.music.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanterel.music.R;
import com.lanterel.music.adapter.MusicListBySLAdapter;
import com.lanterel.music.adapter.OnMoreClickListener;
import com.lanterel.music.application.AppConfig;
import com.lanterel.music.dialog.ShareDialog;
import com.lanterel.music.enums.PlayModeEnum;
import com.lanterel.music.executor.DownloadSLMusic;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.listener.CheckNetListener;
import com.lanterel.music.model.DownloadInfo;
import com.lanterel.music.model.Music;
import com.lanterel.music.model.MusicBySl;
import com.lanterel.music.utils.BitmapUtils;
import com.lanterel.music.utils.FileUtils;
import com.lanterel.music.utils.MusicUtils;
import com.lanterel.music.utils.NetworkUtils;
import com.lanterel.music.utils.Preferences;
import com.lanterel.music.utils.ToastUtils;
import com.lanterel.music.utils.binding.Bind;
import com.lanterel.music.utils.player.PlayerUtils;
import com.lanterel.music.widget.AutoLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicListBySLActivity extends BaseMusicActivity implements AutoLoadListView.OnLoadListener, View.OnClickListener {

    /**
     * Holds the rows in display order; initPlayList reads them in this order, so a row position is
     * also the queue index passed to play.
     */
    private MusicListBySLAdapter adapter;
    @Bind(R.id.lv_music)
    private AutoLoadListView lvMusic;
    private String title;
    private String listId;
    private String coverPath;
    @Bind(R.id.tv_title)
    private TextView tvTitle;
    @Bind(R.id.iv_cover)
    private ImageView ivCover;
    @Bind(R.id.masterLoop)
    private LinearLayout masterLoop;
    @Bind(R.id.masterShuffle)
    private LinearLayout masterShuffle;

    /**
     * Shared by the download callbacks, which show it on prepare and cancel it on either outcome;
     * it is created once in onCreate, so those callbacks never see null.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Used only by initShowAD; switchPlayMode makes its own Random.
     */
    private Random random = new Random();

    /**
     * onCreate reads the extras back under the same three keys; a missing extra arrives there as
     * null.
     */
    public static void startActivity(Context context, String listId, String title, String cover) {
        Intent intent = new Intent(context, MusicListBySLActivity.class);
        intent.putExtra("listId", listId);
        intent.putExtra("title", title);
        intent.putExtra("cover", cover);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list_by_sl);
        title = getIntent().getStringExtra("title");
        listId = getIntent().getStringExtra("listId");
        coverPath = getIntent().getStringExtra("cover");
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        tvTitle.setText(title);
        // Keeps the toolbar title blank, because tvTitle already shows the list title in the
        // header.
        setTitle(" ");
        BitmapUtils.displayImage(ivCover, coverPath);
        lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Playback starts only if the network check calls next(); the analytics event
                // below is sent on every tap either way.
                NetworkUtils.checkWifiAndMobile(MusicListBySLActivity.this, new CheckNetListener() {
                    @Override
                    public void next() {
                        // Queue building and play run off the UI thread; the list is disabled in
                        // onPreExecute and enabled again in onPostExecute, once play has returned.
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                lvMusic.setEnabled(false);
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                lvMusic.setEnabled(true);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // The queue must be set before play(i, ...) so that i, the tapped
                                // row, indexes the same order as the adapter.
                                initPlayList();
                                // Uses the saved play mode, so a tap keeps the last loop or
                                // shuffle choice; valueOf throws if the saved string names no
                                // constant.
                                getPlayService()
                                        .play(i, PlayModeEnum.valueOf(Preferences.getPlayMode()));
                                return null;
                            }
                        }.execute();
                    }
                });
                MobclickAgent.onEvent(MusicListBySLActivity.this,"music_type_songlist");

            }
        });
        lvMusic.setOnLoadListener(this);
        adapter = new MusicListBySLAdapter(this);
        adapter.setOnMoreClickListener(new OnMoreClickListener() {
            @Override
            public void onMoreClick(int position) {
                final MusicBySl musicBySl = adapter.getItem(position);
                AlertDialog.Builder dialog = new AlertDialog.Builder(MusicListBySLActivity.this);
                dialog.setTitle(musicBySl.getTitle());
                // The menu resource depends on whether a file named from the author and title
                // already exists in the music directory.
                String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(musicBySl.getAuthor(), musicBySl.getTitle());
                File file = new File(path);
                dialog.setItems(file.exists() ? R.array.search_music_dialog_no_download : R.array.search_music_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Items are matched by index, and each branch converts the row to a Music
                        // before acting on it.
                        switch (i) {
                            case 0:
                                //铃声
                                PlayerUtils.setRingtone(MusicListBySLActivity.this, Music.castTo(musicBySl));
                                break;
                            case 1:
                                //添加到我的歌单
                                addToSongList(Music.castTo(musicBySl));
                                break;
                            case 2:
                                //下载到本地
                                PlayerUtils.download(MusicListBySLActivity.this, Music.castTo(musicBySl));
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.show();
            }
        });
        lvMusic.setAdapter(adapter);
        // Runs last, so the adapter and listeners are in place before the asynchronous reply
        // arrives.
        initData();
    }

    /**
     * nextInt(n) returns 0 to n-1, so loadAD runs with a chance of 1 in n; with n = 4 that is one
     * call in four.
     */
    private void initShowAD() {
        int num = random.nextInt(AppConfig.AD_POPUP_NUM);

        if (num == 0) {

            loadAD();

        }
    }

    private void initData() {

        // One request fetches the whole list; onLoad does no paging.
        HttpClient.getMusicListBySL(listId, new HttpCallback<List<MusicBySl>>() {
            @Override
            public void onSuccess(List<MusicBySl> musicBySls) {
                // A null or empty reply leaves the current rows as they are; a non-empty one
                // replaces them rather than appending.
                if (musicBySls != null && musicBySls.size() > 0) {
                    adapter.clear();
                    adapter.addAll(musicBySls);
                }
                // Called on both outcomes so that the list leaves its loading state.
                lvMusic.onLoadComplete();
            }

            @Override
            public void onFail(Exception e) {
                lvMusic.onLoadComplete();
            }
        });
    }

    //下载
    private void download(final MusicBySl song) {
        // The shared progress dialog spans the task: it is shown in onPrepare and cancelled on
        // success or failure, before the toast.
        new DownloadSLMusic(this, song) {

            @Override
            public void onPrepare() {
                mProgressDialog.show();
            }

            @Override
            public void onExecuteSuccess(Void aVoid) {
                mProgressDialog.cancel();
                ToastUtils.show(getString(R.string.now_download, song.getTitle()));
            }

            @Override
            public void onExecuteFail(Exception e) {
                mProgressDialog.cancel();
                ToastUtils.show(R.string.unable_to_download);
            }
        }.execute();
    }

    //分享
    private void share(final MusicBySl song) {
        // Looks up download info by song id: the bitrate part supplies the file link to share, and
        // the song info part supplies the cover, title and author.
        HttpClient.getMusicDownloadInfo(song.getSong_id(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo response) {
                String thumb = "";
                String title = "";
                String author = "";
                // When song info is missing, the caption is just " - " and the cover stays empty;
                // an empty cover link falls back to a fixed default image.
                if (response != null && response.getSonginfo() != null) {
                    if (!TextUtils.isEmpty(response.getSonginfo().getPic_radio())) {
                        thumb = response.getSonginfo().getPic_radio();
                    } else {
                        thumb = "http://cdn.example/default_cover.png";
                    }
                    title = response.getSonginfo().getTitle();
                    author = response.getSonginfo().getAuthor();
                }


                // Without a bitrate there is no link to share, so the reply is handled as a
                // failure.
                if (response != null && response.getBitrate() != null) {
                    final String musicUrl = response.getBitrate().getFile_link();
                    ShareDialog dialog = ShareDialog.newInstance(author + " - " + title, getString(R.string.share_dialog_text), "https://play.google.com/store/apps/details?id=com.lanterel.music", thumb, musicUrl);
                    dialog.show(getSupportFragmentManager(), "share");
                } else {
                    onFail(null);
                }
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    //设置铃声
    private void setRingtone(final MusicBySl mSong) {
        // On Android 6.0 (M) and later, writing system settings needs a grant from the user;
        // without it the user is sent to this app's settings page, and the result comes back to
        // onActivityResult under REQUEST_WRITE_SETTINGS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(MusicListBySLActivity.this)) { //判定是否需要修改系统设置的权限
            ToastUtils.show(R.string.toast_setRingtone_no_permission);
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
        } else {
            final ProgressDialog dialog = new ProgressDialog(MusicListBySLActivity.this);
            dialog.setTitle(R.string.dialog_setRingtone_title);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_style));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();

            // 清空铃声目录中的旧文件
            File root = new File(FileUtils.getSoundDir());
            File[] files = root.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].exists()) {
                    files[i].delete();//删除
                }

            }
            HttpClient.getMusicDownloadInfo(mSong.getSong_id(), new HttpCallback<DownloadInfo>() {
                @Override
                public void onSuccess(DownloadInfo response) {
                    if (response != null && response.getBitrate() != null) {
                        final String songUrl = response.getBitrate().getFile_link();
                        // The file is saved in the sound directory under a fixed prefix followed
                        // by the song title.
                        HttpClient.downloadFile(songUrl, FileUtils.getSoundDir(), "FreeMusic铃声_" + mSong.getTitle(), new HttpCallback<File>() {
                            @Override
                            public void onSuccess(File file) {
                                dialog.dismiss();
                                MusicUtils.setRinger(MusicListBySLActivity.this, file);
                            }

                            @Override
                            public void onProgress(float progress) {
                                // progress is a fraction; 0.37 becomes 37 on the 0 to 100 bar set
                                // up above.
                                dialog.setProgress((int) (progress * 100));
                            }

                            @Override
                            public void onFail(Exception e) {
                                ToastUtils.show(R.string.toast_setRingtone_failed);
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // Without a link nothing is downloaded; the outer onFail only dismisses
                        // the dialog.
                        onFail(null);
                    }

                }

                @Override
                public void onFail(Exception e) {
                    dialog.dismiss();
                }

            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a granted permission is reported; the ringtone step is not run again here.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(MusicListBySLActivity.this)) {
                    ToastUtils.show(R.string.toast_setRingtone_set_permission);
                }
            }
        }
    }

    /**
     * Request code that pairs the settings screen opened in setRingtone with onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;

    @Override
    public void onLoad() {
        // initData delivers every row at once, so a load triggered by scrolling just ends the
        // loading state straight away.
        lvMusic.onLoadComplete();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Adds both mode buttons to the base listeners; their clicks arrive in onClick below.
        masterLoop.setOnClickListener(this);
        masterShuffle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own views first; this switch reacts only to the two mode
        // buttons.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.masterLoop:
                // 列表循环
                initPlayList();
                switchPlayMode(PlayModeEnum.LOOP);
                break;
            case R.id.masterShuffle:
                // 随机播放
                initPlayList();
                switchPlayMode(PlayModeEnum.SHUFFLE);
                break;

            default:
                break;
        }
    }

    /**
     * Builds online Music entries in adapter order, each with only an id, artist and title;
     * Integer.parseInt throws NumberFormatException on a non-numeric song id, which stops the
     * whole list.
     */
    private void initPlayList() {
        // 设置播放列表
        List<Music> musicList = new ArrayList<>();
        for (int i = 0; i < adapter.getMusicBySls().size(); i++) {
            MusicBySl musicBySl = adapter.getMusicBySls().get(i);
            Music music = new Music();
            music.setType(Music.Type.ONLINE);
            music.setSong_id(Integer.parseInt(musicBySl.getSong_id()));
            music.setArtist(musicBySl.getAuthor());
            music.setTitle(musicBySl.getTitle());
            musicList.add(music);
        }
        // Replaces the service's queue, so index i in it is row i in the adapter.
        getPlayService().setMusicList(musicList);
    }

    /**
     * SHUFFLE saves the mode and starts at a random index in [0, count). With 20 songs that is 0
     * to 19, and nothing plays when the list is empty. LOOP saves the mode too and starts at index
     * 0.
     */
    private void switchPlayMode(PlayModeEnum mode) {
        switch (mode) {
            case SHUFFLE:
                ToastUtils.show(R.string.mode_shuffle);
                Preferences.savePlayMode(mode.value());
                if (adapter.getCount() > 0) {
                    getPlayService()
                            .play(new Random().nextInt(adapter.getCount()), PlayModeEnum.SHUFFLE);
                }
                break;
            case LOOP:
                ToastUtils.show(R.string.mode_loop);
                Preferences.savePlayMode(mode.value());
                getPlayService()
                        .play(0, PlayModeEnum.LOOP);
                break;
        }
    }

}
