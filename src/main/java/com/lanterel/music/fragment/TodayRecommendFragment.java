/*
 * Shows recommended songs in an auto-loading list and turns a row tap into an online playlist for
 * the play service. onCreateView wires the adapter, the row-tap and load listeners and the shared
 * progress dialog, then calls getData, which puts page 1 (20 rows) in place of the list. onLoad
 * appends the page the adapter reports. Each row's more button opens a menu that routes to
 * setRingtone, addToSongList or download. On API 23 and above, setRingtone first needs the system
 * write-settings permission: it sends the user to the settings screen, and onActivityResult
 * reports the outcome.
 */
package com.lanterel.music.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.lanterel.music.R;
import com.lanterel.music.adapter.OnMoreClickListener;
import com.lanterel.music.adapter.TodayMusicAdapter;
import com.lanterel.music.dialog.CustomAlertDialog;
import com.lanterel.music.dialog.ShareDialog;
import com.lanterel.music.enums.PlayModeEnum;
import com.lanterel.music.executor.DownloadTodayMusic;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.listener.CheckNetListener;
import com.lanterel.music.model.DownloadInfo;
import com.lanterel.music.model.Music;
import com.lanterel.music.model.TodayMusic;
import com.lanterel.music.utils.FileUtils;
import com.lanterel.music.utils.MusicUtils;
import com.lanterel.music.utils.NetworkUtils;
import com.lanterel.music.utils.ToastUtils;
import com.lanterel.music.widget.AutoLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Lists today's recommended songs. Further pages are appended through the list's auto-load
 * callback, and each row's "more" menu offers ringtone, add-to-list and download actions.
 */
public class TodayRecommendFragment extends BaseFragment implements AutoLoadListView.OnLoadListener, OnMoreClickListener {

    /**
     * Request code that lets onActivityResult recognise the return from the write-settings screen
     * that setRingtone opens.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;

    private AutoLoadListView lvMusic;
    private TodayMusicAdapter adapter;
    private Random random = new Random();
    /**
     * One dialog shared by every download started from download(): onPrepare shows it and success
     * or failure cancels it. It is created in onCreateView, so download must not run before the
     * view exists.
     */
    private ProgressDialog mProgressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_recommend, container, false);
        lvMusic = (AutoLoadListView) view.findViewById(R.id.lv_music);
        adapter = new TodayMusicAdapter(getActivity());
        adapter.setOnMoreClickListener(this);
        lvMusic.setAdapter(adapter);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));

        lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Playback starts only from next(), after the network check lets it through. The
                // analytics event below sits outside that callback, so it is logged on every tap.
                NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
                    @Override
                    public void next() {
                        // Copied here, on the main thread that appends the rows.
                        final List<TodayMusic> rows = new ArrayList<>(adapter.getData());
                        // The playlist is rebuilt off the main thread. The list view is disabled
                        // from onPreExecute until onPostExecute, so a second tap cannot start an
                        // overlapping rebuild.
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
                                List<Music> musicList = new ArrayList<>();
                                // Each loaded row becomes an online Music in the same order, so
                                // the tapped position indexes the same song in the play service's
                                // list. For example, tapping the third row plays index 2. Song ids
                                // must be numeric strings, because Integer.parseInt throws on
                                // anything else.
                                for (int i = 0; i < rows.size(); i++) {
                                    TodayMusic todayMusic = rows.get(i);
                                    Music music = new Music();
                                    music.setType(Music.Type.ONLINE);
                                    music.setSong_id(Integer.parseInt(todayMusic.getSong_id()));
                                    music.setArtist(todayMusic.getAuthor());
                                    music.setTitle(todayMusic.getTitle());
                                    musicList.add(music);
                                }
                                // The list is set before play so that position refers to the new
                                // list and not the previous one.
                                getPlayService().setMusicList(musicList);
                                getPlayService().play(position, PlayModeEnum.LOOP);
                                return null;
                            }
                        }.execute();
                    }
                });
                MobclickAgent.onEvent(getActivity(), "music_type_today");
            }
        });
        lvMusic.setOnLoadListener(this);
        getData();
        return view;
    }

    @Override
    protected void init() {

    }

    @Override
    protected int getLayoutID() {
        return 0;
    }

    @Override
    protected void setListener() {

    }

    /**
     * 获取数据
     */
    private void getData() {
        // Requests page 1 with 20 rows. Only a non-empty result clears the adapter and replaces
        // its rows, so a null or empty reply keeps what is already shown. onLoadComplete runs on
        // success and on failure so that the list always leaves its loading state.
        HttpClient.getTodayRecommendList(1, 20, new HttpCallback<List<TodayMusic>>() {
            @Override
            public void onSuccess(List<TodayMusic> todayMusics) {
                if (todayMusics != null && todayMusics.size() > 0) {
                    adapter.clear();
                    adapter.addPage(todayMusics);
                }
                lvMusic.onLoadComplete();
            }

            @Override
            public void onFail(Exception e) {
                lvMusic.onLoadComplete();
            }
        });
    }

    @Override
    public void onLoad() {
        // Requests whatever page number the adapter reports and appends it without clearing. An
        // empty or failed reply adds nothing but still ends the loading state.
        HttpClient.getTodayRecommendList(adapter.getPageNo(), 20, new HttpCallback<List<TodayMusic>>() {
            @Override
            public void onSuccess(List<TodayMusic> todayMusics) {
                if (todayMusics != null && todayMusics.size() > 0) {
                    adapter.addPage(todayMusics);
                }
                lvMusic.onLoadComplete();
            }

            @Override
            public void onFail(Exception e) {
                lvMusic.onLoadComplete();
            }
        });
    }

    @Override
    public void onMoreClick(int position) {
        final TodayMusic song = adapter.getItem(position);
        // The local file path is built from author and title. If that file already exists, the
        // menu without the download entry is shown, so the same index means the same action in
        // both menus.
        String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(song.getAuthor(), song.getTitle());
        File file = new File(path);

        CustomAlertDialog.show(getActivity(), song.getTitle(), file.exists()? R.array.search_music_dialog_no_download: R.array.search_music_dialog,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into whichever menu array was shown. 0 sets the ringtone, 1
                // adds to a song list and 2 downloads; any other index does nothing.
                switch (which) {
                    case 0:
                        setRingtone(song);
                        break;
                    case 1:
                        addToSongList(Music.castTo(song));
                        break;
                    case 2:
                        download(song);
                        break;
                }
            }
        });
    }

    /**
     * Runs the download task and ties the shared progress dialog to it: the dialog shows on
     * prepare, and success or failure cancels it and shows a matching toast.
     */
    private void download(final TodayMusic song) {
        new DownloadTodayMusic(getActivity(), song) {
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

    private void share(final TodayMusic mSong) {
        HttpClient.getMusicDownloadInfo(mSong.getSong_id(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo response) {
                // Title and author stay empty when songinfo is missing, so the share title would
                // read " - ". The thumbnail prefers the radio picture and falls back to the song's
                // big picture when that field is empty.
                String thumb = "", title = "", author = "";
                if (response != null && response.getSonginfo() != null) {
                    if (!TextUtils.isEmpty(response.getSonginfo().getPic_radio())) {
                        thumb = response.getSonginfo().getPic_radio();
                    } else {
                        thumb = mSong.getPic_big();
                    }
                    title = response.getSonginfo().getTitle();
                    author = response.getSonginfo().getAuthor();
                }

                // Without bitrate data there is no file link to share. onFail is empty here, so
                // nothing is shown and no dialog opens.
                if (response == null || response.getBitrate() == null) {
                    onFail(null);
                    return;
                }
                String musicUrl = response.getBitrate().getFile_link();
                ShareDialog dialog = ShareDialog.newInstance(author + " - " + title,
                        "FreeMusic，一款免费下载的在线音乐app",
                        "https://play.google.com/store/apps/details?id=com.lanterel.music",
                        thumb, musicUrl);
                dialog.show(getActivity().getSupportFragmentManager(), "share");
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    private void setRingtone(final TodayMusic mSong) {
        // On API 23 and above, writing the ringtone needs the write-settings permission. Without
        // it, the method only opens the system permission page, and the user must pick the action
        // again after granting it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity())) {
            ToastUtils.show(R.string.toast_setRingtone_no_permission);

            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package URI opens the permission page for this app directly rather than a list
            // of all apps.
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
        } else {
            // The horizontal dialog runs from 0 to 100 and cannot be dismissed by the user. Only
            // the download callbacks below close it.
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle(R.string.dialog_setRingtone_title);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();

            // Every file in the sound directory is deleted before the new download, so only the
            // latest ringtone file is kept there.
            File file = new File(FileUtils.getSoundDir());
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].exists()) {
                    files[i].delete();
                }
            }

            HttpClient.getMusicDownloadInfo(mSong.getSong_id(), new HttpCallback<DownloadInfo>() {
                @Override
                public void onSuccess(DownloadInfo response) {
                    if (response == null || response.getBitrate() == null) {
                        onFail(null);
                        return;
                    }
                    String songUrl = response.getBitrate().getFile_link();

                    // Saves the song into the sound directory under a fixed prefix plus the song
                    // title. Progress is multiplied by 100 to match the dialog's maximum of 100,
                    // so a progress of 0.42 shows as 42.
                    HttpClient.downloadFile(songUrl, FileUtils.getSoundDir(), "FreeMusic铃声_" + mSong.getTitle(), new HttpCallback<File>() {
                        @Override
                        public void onSuccess(File file) {
                            dialog.dismiss();
                            // The dialog is dismissed before the downloaded file is handed to
                            // MusicUtils to set as the ringer.
                            MusicUtils.setRinger(getActivity(), file);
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

                @Override
                public void onFail(Exception e) {
                    // A failed info lookup, or a reply with no bitrate, only closes the dialog.
                    // Unlike a failed file download, it shows no toast.
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This only confirms a granted permission with a toast. It does not retry setting the
        // ringtone.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(getActivity())) {
                ToastUtils.show(R.string.toast_setRingtone_set_permission);
            }
        }
    }
}
