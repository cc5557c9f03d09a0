/*
 * Shows the songs of one saved song list, loaded by name through SongListUtils, and plays them
 * through the play service. The adapter is the shared source for both screen and playback: a row
 * tap, the Loop button and the Shuffle button each first copy the adapter's rows into the
 * service's list with initPlayList, then call play with an index into that list. A row tap runs
 * that copy and play on a background task after a network check and uses the last saved play mode.
 * Loop and Shuffle save their mode so later taps follow it. Each row's more button opens a menu to
 * set a ringtone, add the song to another list, remove it from this list, or download it.
 */
package com.lanterel.music.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import com.lanterel.music.enums.PlayModeEnum;
import com.lanterel.music.listener.CheckNetListener;
import com.lanterel.music.model.Music;
import com.lanterel.music.model.MusicBySl;
import com.lanterel.music.utils.BitmapUtils;
import com.lanterel.music.utils.FileUtils;
import com.lanterel.music.utils.NetworkUtils;
import com.lanterel.music.utils.Preferences;
import com.lanterel.music.utils.SongListUtils;
import com.lanterel.music.utils.ToastUtils;
import com.lanterel.music.utils.binding.Bind;
import com.lanterel.music.utils.player.PlayerUtils;
import com.lanterel.music.widget.AutoLoadListView;

import java.io.File;
import java.util.List;
import java.util.Random;

public class MySongListPlayLActivity extends BaseMusicActivity implements AutoLoadListView.OnLoadListener, View.OnClickListener {
    /**
     * Request code that onActivityResult compares against; a toast appears only when a result with
     * this code returns and, on API 23 or later, system-settings write access is now granted.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;
    @Bind(R.id.lv_music)
    private AutoLoadListView lvMusic;
    @Bind(R.id.iv_cover)
    private ImageView ivCover;
    @Bind(R.id.masterLoop)
    private LinearLayout masterLoop;
    @Bind(R.id.masterShuffle)
    private LinearLayout masterShuffle;
    @Bind(R.id.tv_title)
    private TextView tvTitle;
    /**
     * Key for every SongListUtils lookup and removal on this screen, and also the text shown in
     * tvTitle.
     */
    private String songListName;
    private MusicListBySLAdapter adapter;
    /**
     * Read from the "cover" extra, which startActivity does not put, so it is null when the screen
     * is opened through that helper.
     */
    private String coverPath;
    private ProgressDialog mProgressDialog;
    private Random random = new Random();

    /**
     * Only the list name is passed; the songs are read again from storage in initData.
     */
    public static void startActivity(Context context, String songListName) {
        Intent intent = new Intent(context, MySongListPlayLActivity.class);
        intent.putExtra("songListName", songListName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list_by_sl);
        // The extra key must match the one written in startActivity, or the name is null and the
        // lookup in initData gets nothing for it.
        songListName = getIntent().getStringExtra("songListName");
        coverPath = getIntent().getStringExtra("cover");
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));

        tvTitle.setText(songListName);
        // The list name goes in tvTitle; the base title is set to a single space instead.
        setTitle(" ");

        lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Play starts only from next(), which the network check calls; the analytics event
                // below is sent at once, whether or not play follows.
                NetworkUtils.checkWifiAndMobile(MySongListPlayLActivity.this, new CheckNetListener() {
                    @Override
                    public void next() {
                        // The list is disabled in onPreExecute and enabled again in onPostExecute,
                        // so while one queue load and play runs, another tap cannot start a second
                        // one.
                        new AsyncTask<Void, Void, Void>(){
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
                                // Must run before play, since position is an index into the
                                // service's list; without it the index would point into whatever
                                // list the service held before.
                                initPlayList();
                                // The mode is read back from what switchPlayMode stored with
                                // mode.value(), so a tap follows the last Loop or Shuffle choice.
                                getPlayService().play(position, PlayModeEnum.valueOf(Preferences.getPlayMode()));
                                return null;
                            }
                        }.execute();
                    }
                });
                MobclickAgent.onEvent(MySongListPlayLActivity.this,"music_type_songlist");
            }
        });
        lvMusic.setOnLoadListener(this);
        adapter = new MusicListBySLAdapter(this);
        adapter.setOnMoreClickListener(new OnMoreClickListener() {
            @Override
            public void onMoreClick(int position) {
                final MusicBySl musicBySl = adapter.getItem(position);
                AlertDialog.Builder dialog = new AlertDialog.Builder(MySongListPlayLActivity.this);
                dialog.setTitle(musicBySl.getTitle());
                // The expected mp3 path is the music directory plus a file name built from author
                // and title; whether that file exists picks which item array the menu shows.
                String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(musicBySl.getAuthor(), musicBySl.getTitle());
                File file = new File(path);
                dialog.setItems(file.exists() ? R.array.search_music_dialog_mysonglist_no_download
                                : R.array.search_music_dialog_mysonglist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the chosen item: 0 sets a ringtone, 1 adds to a
                        // song list, 2 removes from this list, 3 downloads; any other index does
                        // nothing.
                        switch (which) {
                            case 0:
                                PlayerUtils.setRingtone(MySongListPlayLActivity.this, Music.castTo(musicBySl));
                                break;
                            case 1:
                                addToSongList(Music.castTo(musicBySl));
                                break;
                            case 2:
                                // The updated list returned by the removal refills the adapter, so
                                // the rows match storage; the service's list keeps the song until
                                // initPlayList runs again.
                                List<Music> list = SongListUtils.removeMusicToSongList(songListName, Music.castTo(musicBySl));
                                adapter.clear();
                                adapter.addAll(MusicBySl.toList(list));
                                ToastUtils.show(R.string.toast_delete_succeed);
                                break;
                            case 3:
                                PlayerUtils.download(MySongListPlayLActivity.this, Music.castTo(musicBySl));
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
        initData();
    }

    private void initShowAD() {
        // nextInt gives 0 to AD_POPUP_NUM - 1, so loadAD runs about once in AD_POPUP_NUM calls,
        // for example 1 in 5 when it is 5; the value must be positive or nextInt throws.
        int num = random.nextInt(AppConfig.AD_POPUP_NUM);
        if(num == 0) {
            loadAD();
        }
    }
    private void initData() {
        // The cover comes from the album file of the first song and is skipped when the list is
        // null or empty, leaving ivCover as it was.
        List<Music> musicList = SongListUtils.getMusicListBySongListName(songListName);
        if (!(musicList == null || musicList.isEmpty())) {
            BitmapUtils.displayImage(ivCover, FileUtils.getAlbumFilePath(musicList.get(0)));
        }

        lvMusic.setAdapter(adapter);
        adapter.clear();
        adapter.addAll(MusicBySl.toList(musicList));
        // All songs are added in one pass, so the list's loading state is ended right away; onLoad
        // below does the same because there is no further page to fetch.
        lvMusic.onLoadComplete();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings.System.canWrite exists only from API 23, so older versions never reach the
        // check.
        if (requestCode == REQUEST_WRITE_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                ToastUtils.show(R.string.toast_setRingtone_set_permission);
            }
        }
    }

    @Override
    public void onLoad() {
        lvMusic.onLoadComplete();
    }

    @Override
    protected void setListener() {
        super.setListener();
        masterLoop.setOnClickListener(this);
        masterShuffle.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first; this switch adds only the Loop and Shuffle
        // buttons.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.masterLoop:
                // The service list is loaded before the mode switch because switchPlayMode plays
                // by index, row 0 or a random row, in that list.
                initPlayList();
                switchPlayMode(PlayModeEnum.LOOP);
                break;
            case R.id.masterShuffle:
                initPlayList();
                switchPlayMode(PlayModeEnum.SHUFFLE);
                break;

        }
    }
    /**
     * 播放列表
     */
    private void initPlayList() {
        // The rows come from the adapter rather than storage, so they match exactly what is on
        // screen, in its order.
        List<MusicBySl> musicBySlList = adapter.getMusicBySls();
        getPlayService().setMusicList(Music.toList(musicBySlList));
    }

    /**
     * 切换播放模式
     */
    private void switchPlayMode(PlayModeEnum mode) {
        // Shuffle saves the mode and starts at a random row in [0, count), for example 0 to 7 for
        // 8 rows. It is skipped on an empty list because nextInt(0) throws. Loop saves the mode too,
        // so later row taps play in the mode chosen last, and it always starts at row 0.
        switch (mode) {
            case SHUFFLE:
                ToastUtils.show(R.string.mode_shuffle);
                Preferences.savePlayMode(mode.value());
                if (adapter.getCount() > 0) {
                    getPlayService().play(new Random().nextInt(adapter.getCount()), PlayModeEnum.SHUFFLE);
                }
                break;
            case LOOP:
                ToastUtils.show(R.string.mode_loop);
                Preferences.savePlayMode(mode.value());
                getPlayService().play(0, PlayModeEnum.LOOP);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
