/*
 * Shows one artist's page from the ArtistListInfo passed in the launching intent, and loads that
 * artist's songs from the server 20 at a time into a scrolling list. Each page is appended to
 * artistSongLists, the list the adapter wraps, and the offset field moves forward only after a
 * page that has rows. Row taps and the loop and shuffle buttons copy the adapter rows into the
 * play service's list before playing, so a row index and a play index name the same song. Each
 * row's more button opens a menu to set it as ringtone, add it to a song list or download it. The
 * menu offers the download item only when no local mp3 exists for that song.
 */
package com.lanterel.music.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanterel.music.R;
import com.lanterel.music.adapter.ArtistHomeAdapter;
import com.lanterel.music.adapter.OnMoreClickListener;
import com.lanterel.music.application.AppConfig;
import com.lanterel.music.dialog.ShareDialog;
import com.lanterel.music.enums.PlayModeEnum;
import com.lanterel.music.executor.DownloadSLMusic;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.listener.CheckNetListener;
import com.lanterel.music.model.ArtistListInfo;
import com.lanterel.music.model.ArtistSongList;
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

/**
 * 歌手的个人主页
 */
public class ArtistHomeActivity extends BaseMusicActivity implements AutoLoadListView.OnLoadListener ,View.OnClickListener{
    /**
     * Rows asked for per request, and the step that offset grows by after each non-empty page.
     */
    private static final int ARTIST_SONG_LIST_SIZE = 20;
    /**
     * Request code for the system write-settings screen, matched again in onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;
    /**
     * Server offset of the next page to request. It starts at 0, so after two full pages it is 40.
     * A failed or empty load leaves it unchanged.
     */
    private int offset = 0;
    /**
     * The same list object the adapter is built with, so rows appended here show after
     * notifyDataSetChanged.
     */
    private List<ArtistSongList> artistSongLists = new ArrayList<>();
    @Bind(R.id.iv_pic)
    private ImageView ivCover;
    @Bind(R.id.tv_name)
    private TextView tvTitle;
    @Bind(R.id.song_total)
    private TextView tvSong_total;
    @Bind(R.id.lv_music)
    private AutoLoadListView lvMusic;
    @Bind(R.id.masterLoop)
    private LinearLayout masterLoop;
    @Bind(R.id.masterShuffle)
    private LinearLayout masterShuffle;

    private ArtistHomeAdapter adapter;
    private ArtistListInfo mArtistListInfo;
    private String listId;
    private String title;
    private String coverPath;
    private ProgressDialog mProgressDialog;
    private ArtistListInfo artistListInfo;
    private Random random = new Random();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_home);

        // The intent must carry an ArtistListInfo under this key, or the next line throws a
        // NullPointerException.
        artistListInfo = (ArtistListInfo) getIntent().getSerializableExtra("artist_song_list");

        tvTitle.setText(artistListInfo.getName());
        tvSong_total.setText(artistListInfo.getSongs_total()+getString(R.string.shou));
        BitmapUtils.displayImage(ivCover, artistListInfo.getAvatar_middle());

        //歌曲列表
        lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // 先初始化自动播放列表的数据
                NetworkUtils.checkWifiAndMobile(ArtistHomeActivity.this, new CheckNetListener() {
                    @Override
                    public void next() {
                        // The list stays disabled from onPreExecute until onPostExecute, so a
                        // second tap cannot start an overlapping play while the first is running.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                lvMusic.setEnabled(false);
                                // The play list must be rebuilt from the adapter rows before play,
                                // so that position indexes the same song the user tapped. It is
                                // read here, on the main thread that appends pages.
                                initPlayList();
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                lvMusic.setEnabled(true);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // 然后播放
                                getPlayService().play(position, PlayModeEnum.valueOf(Preferences.getPlayMode()));
                                return null;
                            }
                        }.execute();
                    }
                });
                // Logged on every tap, even when the network check never calls next().
                MobclickAgent.onEvent(ArtistHomeActivity.this, "artist_home_song");
            }
        });

        lvMusic.setOnLoadListener(this);
        adapter = new ArtistHomeAdapter(artistSongLists);
        adapter.setOnMoreClickListener(new OnMoreClickListener() {
            @Override
            public void onMoreClick(int position) {
                // Only author, title and song id are copied into the MusicBySl, so these three
                // fields are all the menu actions receive.
                final ArtistSongList artistSongList = adapter.getItem(position);

                final MusicBySl musicBySl = new MusicBySl();
                musicBySl.setAuthor(artistSongList.getAuthor());
                musicBySl.setTitle(artistSongList.getTitle());
                musicBySl.setSong_id(artistSongList.getSong_id());

                AlertDialog.Builder dialog = new AlertDialog.Builder(ArtistHomeActivity.this);
                dialog.setTitle(artistSongList.getTitle());
                String path=FileUtils.getMusicDir()+FileUtils.getMp3FileName(artistSongList.getAuthor(), artistSongList.getTitle());
                File file=new File(path);
                // If an mp3 named from this author and title already exists in the music folder,
                // the item set without download is used. The switch below maps item 0 to ringtone,
                // 1 to song list and 2 to download.
                int itemsId = file.exists() ? R.array.search_music_dialog_no_download : R.array.search_music_dialog;
                dialog.setItems(itemsId,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        PlayerUtils.setRingtone(ArtistHomeActivity.this, Music.castTo(musicBySl));
                                        break;
                                    case 1:
                                        addToSongList(Music.castTo(musicBySl));
                                        break;
                                    case 2:
                                        PlayerUtils.download(ArtistHomeActivity.this, Music.castTo(musicBySl));
                                        break;
                                }
                            }
                        });
                dialog.show();
            }
        });
        // Requests the first page. Results are appended to artistSongLists, which the adapter
        // wraps, so they appear once the adapter is attached.
        onLoad();
        lvMusic.setAdapter(adapter);
    }

    /**
     * Loads an ad only when nextInt returns 0, which is about one call in AD_POPUP_NUM.
     * AD_POPUP_NUM must be positive, or nextInt throws.
     */
    private void initShowAD() {
        int num = random.nextInt(AppConfig.AD_POPUP_NUM);
        if (num == 0) {
            loadAD();
        }
    }

    /**
     * 获取歌手的歌曲列表
     */
    public void getSongList(final int offset) {
        // Requests ARTIST_SONG_LIST_SIZE rows at the given offset for this artist's ting_uid and
        // artist_id.
        HttpClient.getArtistSongList(ARTIST_SONG_LIST_SIZE, offset, artistListInfo.
                getTing_uid(),artistListInfo.getArtist_id(), new HttpCallback<ArtistListInfo>() {
            @Override
            public void onSuccess(ArtistListInfo response) {
                //更新数据
                lvMusic.onLoadComplete();
                //全部的歌单数据
                mArtistListInfo = response;
                // The branch is skipped only for a null response to the first request. A null
                // response at offset 20, for example, reaches the else and stops further loading.
                if (ArtistHomeActivity.this.offset != 0 || response != null) {
                    if (response != null && response.getArtistSongList()!= null && response.getArtistSongList().size() != 0) {
                        // The offset grows only after a non-empty page, so the next onLoad asks
                        // for the rows that follow.
                        ArtistHomeActivity.this.offset += ARTIST_SONG_LIST_SIZE;
                        ArtistHomeActivity.this.artistSongLists.addAll(response.getArtistSongList());
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty or missing page is taken as the end of the list, and
                        // auto-loading stays off from then on.
                        lvMusic.setEnableLoad(false);
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                // The offset is left unchanged here, so the next onLoad asks for the same page
                // again.
                Log.d("ARTIST_SONG_LIST","网络失败");
                lvMusic.onLoadComplete();
                ToastUtils.show(R.string.load_fail);
            }
        });

    }

    @Override
    protected void setListener() {
        // super.setListener is kept so the base class can register its own views. The loop and
        // shuffle buttons are sent to onClick below.
        super.setListener();
        masterLoop.setOnClickListener(this);
        masterShuffle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.masterLoop:
                // The play list is rebuilt first, so play index 0 is the top row now shown.
                initPlayList();
                switchPlayMode(PlayModeEnum.LOOP);
                break;
            case R.id.masterShuffle:

                initPlayList();
                switchPlayMode(PlayModeEnum.SHUFFLE);
                break;
        }
    }

    private void download(final MusicBySl song) {
        // Runs a DownloadSLMusic task for this song and reports the result in a toast. The
        // preparation step does nothing.
        new DownloadSLMusic(this,song){
            @Override
            public void onPrepare() {

            }

            @Override
            public void onExecuteSuccess(Void aVoid) {
                ToastUtils.show(getString(R.string.now_download, song.getTitle()));
            }

            @Override
            public void onExecuteFail(Exception e) {
                ToastUtils.show(R.string.unable_to_download);
            }

        }.execute();
    }

    private void share(MusicBySl song) {
        // Fetches download info for the song. The share dialog opens only when bitrate data gives
        // a file link.
        HttpClient.getMusicDownloadInfo(song.getSong_id(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo response) {
                String thumb = "";
                String title = "";
                String author = "";
                // If songinfo is missing, the title and author stay empty and the caption becomes
                // " - ".
                if (response != null && response.getSonginfo() != null) {
                    if (!TextUtils.isEmpty(response.getSonginfo().getPic_radio())) {
                        thumb = response.getSonginfo().getPic_radio();
                    }else{
                        // Fixed fallback thumbnail used when the song has no pic_radio image.
                        thumb="http://cdn.example/share_thumb.png";
                    }
                    title = response.getSonginfo().getTitle();
                    author = response.getSonginfo().getAuthor();
                }
                if (response != null && response.getBitrate() != null) {
                    String musicUrl = response.getBitrate().getFile_link();
                    ShareDialog dialog = ShareDialog.newInstance(author + " - " + title, getString(R.string.share_dialog_text), "https://play.google.com/store/apps/details?id=com.lanterel.music", thumb, musicUrl);
                    dialog.show(getSupportFragmentManager(), "share");
                } else {
                    // onFail is empty here, so a response without bitrate data shows nothing.
                    onFail(null);
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }


    private void setRingtone(final MusicBySl mSong) {
        // On Android 6.0 and later, if write-settings permission is missing, the method opens the
        // system screen and returns. The user must then pick the ringtone again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                ToastUtils.show(R.string.toast_setRingtone_no_permission);
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                return;
            }
        }

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.dialog_setRingtone_title);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();
        // Every file in the sound folder is deleted first, so the downloaded ringtone is the only
        // file left there.
        File file = new File(FileUtils.getSoundDir());
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].exists()) {
                files[i].delete();
            }
        }

        HttpClient.getMusicDownloadInfo(mSong.getSong_id(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(final DownloadInfo response) {
                if (response != null && response.getBitrate() != null) {
                    String songUrl = response.getBitrate().getFile_link();
                    // The file is saved in the sound folder under a fixed prefix plus the song
                    // title, and on success it is set as the ringer.
                    HttpClient.downloadFile(songUrl, FileUtils.getSoundDir(), "FreeMusic铃声_" + mSong.getTitle(), new HttpCallback<File>() {
                        @Override
                        public void onSuccess(File file) {
                            dialog.dismiss();
                            MusicUtils.setRinger(ArtistHomeActivity.this, file);
                        }

                        @Override
                        public void onProgress(float progress) {
                            // progress is a fraction from 0 to 1 and is scaled to the dialog's
                            // maximum of 100. For example, 0.37 shows as 37.
                            dialog.setProgress((int) (progress * 100));
                        }

                        @Override
                        public void onFail(Exception e) {
                            ToastUtils.show(R.string.toast_setRingtone_failed);
                            dialog.dismiss();
                        }
                    });
                } else {
                    // A response without bitrate data only closes the progress dialog.
                    onFail(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 权限获取回调
        if (requestCode == REQUEST_WRITE_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                ToastUtils.show(R.string.toast_setRingtone_set_permission);
            }
        }
    }

    /**
     * Builds one ONLINE Music for each adapter row, in row order, so list index i is row i. It
     * then replaces the play service's list.
     */
    private void initPlayList() {
        //初始化播放列表
        List<Music> musicList = new ArrayList<>();
        for (int i = 0; i < adapter.getData().size(); i++) {
            ArtistSongList artistSongList= adapter.getData().get(i);
            Music music = new Music();
            music.setType(Music.Type.ONLINE);
            // Each row's song_id must be a decimal integer string, or parseInt throws a
            // NumberFormatException.
            music.setSong_id(Integer.parseInt(artistSongList.getSong_id()));
            music.setArtist(artistSongList.getAuthor());
            music.setTitle(artistSongList.getTitle());
            music.setCoverPath(artistSongList.getPic_small());
            musicList.add(music);
        }
        getPlayService().setMusicList(musicList);
    }


    /**
     * 切换列表播放模式
     */
    private void switchPlayMode(PlayModeEnum mode) {
        switch (mode) {
            case LOOP:
                ToastUtils.show(R.string.mode_loop);
                // Loop mode always starts at the first row. It is saved like shuffle, so later
                // row taps also play in order.
                Preferences.savePlayMode(mode.value());
                getPlayService().play(0, PlayModeEnum.LOOP);
                break;
            case SHUFFLE:
                ToastUtils.show(R.string.mode_shuffle);
                // The mode is saved, so later row taps also play in shuffle.
                Preferences.savePlayMode(mode.value());
                // The start index is random in 0 to count - 1. For example, 20 rows gives 0 to 19.
                // It is skipped while no row is loaded, because nextInt rejects 0.
                if (adapter.getCount() > 0) {
                    getPlayService().play(new Random().nextInt(adapter.getCount()), PlayModeEnum.SHUFFLE);
                }

                break;
        }
    }

    @Override
    public void onLoad() {
        // Called once from onCreate and again by the list when more rows are wanted. It always
        // asks for the page at the current offset.
        getSongList(offset);
    }
}
