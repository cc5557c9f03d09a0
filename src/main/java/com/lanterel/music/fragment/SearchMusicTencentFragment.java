/*
 * Shows paged song search results whose callbacks update the views directly rather than through
 * message codes. searchMusic fetches page 1 with 20 rows, fills the adapter and stores the keyword
 * in Preferences, while onLoad appends later pages for the same queryKey. Tapping a row builds a
 * Music for every adapter row in a background task, each with a stream path formed from its
 * songmid, then replaces the play service's list and plays the tapped row in loop mode. The row's
 * more button opens a dialog for ringtone, adding to a song list or download. setRingtone checks
 * the write-settings permission, downloads the song into the sound dir behind a progress dialog
 * and sets it as the ringer.
 */
package com.lanterel.music.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loveplusplus.update.Constants;
import com.umeng.analytics.MobclickAgent;
import com.lanterel.music.R;
import com.lanterel.music.adapter.OnMoreClickListener;
import com.lanterel.music.adapter.SearchTencentMusicAdapter;
import com.lanterel.music.dialog.CustomAlertDialog;
import com.lanterel.music.enums.LoadStateEnum;
import com.lanterel.music.enums.PlayModeEnum;
import com.lanterel.music.executor.DownloadTencentSearchedMusic;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.listener.CheckNetListener;
import com.lanterel.music.model.Music;
import com.lanterel.music.model.TencentSearch;
import com.lanterel.music.utils.FileUtils;
import com.lanterel.music.utils.MusicUtils;
import com.lanterel.music.utils.NetworkUtils;
import com.lanterel.music.utils.Preferences;
import com.lanterel.music.utils.ToastUtils;
import com.lanterel.music.utils.ViewUtils;
import com.lanterel.music.utils.binding.Bind;
import com.lanterel.music.utils.player.PlayerUtils;
import com.lanterel.music.widget.AutoLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchMusicTencentFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AutoLoadListView.OnLoadListener, OnMoreClickListener {

    @Bind(R.id.lv_search_music_list)
    private AutoLoadListView lvSearchMusic;

    private SearchTencentMusicAdapter mAdapter = new SearchTencentMusicAdapter();

    private Random random = new Random();

    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;

    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;

    private View headView;

    private static final int REQUEST_WRITE_SETTINGS = 1;

    private String queryKey = "";

    @Override
    protected void init() {
        lvSearchMusic.setAdapter(mAdapter);
        lvSearchMusic.setOnLoadListener(this);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));

        // The failure text is set once here, so an empty search and a failed search both show the
        // search_empty message.
        TextView tvLoadFailedTx = (TextView) llLoadFail.findViewById(R.id.tv_load_fail_text);
        tvLoadFailedTx.setText(R.string.search_empty);
    }

    @Override
    protected void setListener() {
        lvSearchMusic.setOnItemClickListener(this);
        mAdapter.setOnMoreClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_online_search_qq;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // init adds no header, so the header count is 0 and the tapped position is used as the
        // index unchanged.
        final int playIndex = position > 0 && lvSearchMusic.getHeaderViewsCount() == 1 ? position - 1 : position;
        NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
            @Override
            public void next() {
                // Copied here, on the main thread that appends the rows.
                final List<TencentSearch> rows = new ArrayList<>(mAdapter.getData());
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        lvSearchMusic.setEnabled(false);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        lvSearchMusic.setEnabled(true);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        List<Music> musicList = new ArrayList<>();
                        for (int i = 0; i < rows.size(); i++) {
                            TencentSearch song = rows.get(i);
                            Music music = new Music();
                            music.setPlatform(Music.PLATFORM.QQ);
                            music.setType(Music.Type.ONLINE);
                            music.setSongmid(song.getSongmid());
                            // The first singer is taken as artist, so each row needs at least one
                            // singer or the loop throws.
                            music.setArtist(song.getSinger().get(0).getName());
                            music.setTitle(song.getSongname());
                            music.setAlbummid(song.getAlbummid());
                            // The stream path is built from the row's songmid plus the key
                            // constant from Constants.
                            music.setPath("http://dl.stream.qqmusic.qq.com/C100" + song.getSongmid() + ".m4a?vkey="
                                    + Constants.TENCENT_VKEY + "&guid=5150825362&fromtag=1");
                            musicList.add(music);
                        }

                        // The list is set before play so that playIndex refers to these rows.
                        getPlayService().setMusicList(musicList);
                        getPlayService().play(playIndex, PlayModeEnum.LOOP);
                        return null;
                    }
                }.execute();
            }
        });
        MobclickAgent.onEvent(getActivity(), "music_type_search");
    }

    @Override
    public void onMoreClick(final int position) {
        // The position from the adapter is already a data index, and no header offset applies.
        final TencentSearch song = mAdapter.getData().get(position);
        // The first singer and the song name form the expected mp3 name; if that file exists, the
        // dialog gets the other item array.
        String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(song.getSinger().get(0).getName(), song.getSongname());
        final File file = new File(path);
        CustomAlertDialog.show(getActivity(),
                song.getSongname(),
                file.exists() ? R.array.search_music_dialog_no_download : R.array.search_music_dialog,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                PlayerUtils.setRingtone(getContext(), Music.castTo(song));
                                break;
                            case 1:
                                // Reads the row again when the item is chosen and passes the raw
                                // search row, not a Music, to addToSongListTencent.
                                TencentSearch songTencent = mAdapter.getData().get(position);
                                addToSongListTencent(songTencent);
                                break;
                            case 2:
                                PlayerUtils.download(getContext(), Music.castTo(song));
                                break;
                        }
                    }
                });
    }

    /**
     * No loading state is set first, so the views stay as they are until a callback switches them.
     */
    public void searchMusic(final String keyword) {
        queryKey = keyword;
        int pn = 1;
        HttpClient.searchTencentMusic(pn, 20, keyword, new HttpCallback<List<TencentSearch>>() {
            @Override
            public void onSuccess(List<TencentSearch> response) {
                if (response == null || response.size() == 0) {
                    // An empty or null result shows the failure layout, which init filled with the
                    // search_empty text.
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                } else {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                    mAdapter.clear();
                    mAdapter.addPage(response);
                    lvSearchMusic.requestFocus();
                    // Selection is posted rather than set now, so it runs after this callback
                    // returns.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            lvSearchMusic.setSelection(0);
                        }
                    });
                    // The keyword is saved only when the search returned rows.
                    Preferences.setSearchKeyword(keyword);
                }
            }

            @Override
            public void onFail(Exception e) {
                ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
            }
        });
    }

    private ProgressDialog mProgressDialog;

    /**
     * On Android M and later without write-settings permission, this shows a toast and opens the
     * system settings screen with REQUEST_WRITE_SETTINGS. onActivityResult only confirms the
     * grant, so the user must pick the ringtone again. Otherwise it downloads and sets the ringer.
     */
    private void setRingtone(final TencentSearch mSong) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.System.canWrite(getActivity())) {
            ToastUtils.show(R.string.toast_setRingtone_no_permission);
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
        } else {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle(R.string.dialog_setRingtone_title);
            // The bar runs from 0 to 100 and the dialog cannot be dismissed by the user, so only
            // the download callbacks close it.
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();
            // Every file already in the sound dir is deleted before the download, so the dir holds
            // only the newest ringtone.
            File file = new File(FileUtils.getSoundDir());
            File[] files = file.listFiles();
            // listFiles() returns null when the directory does not exist yet
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].exists()) {
                        files[i].delete();
                    }
                }
            }
            HttpClient.downloadFile("http://dl.stream.qqmusic.qq.com/C100" + mSong.getSongmid() +
                            ".m4a?vkey=YOUR_TENCENT_VKEY&guid=5150825362&fromtag=1",
                    FileUtils.getSoundDir(),
                    "FreeMusic音乐铃声_" + mSong.getSongname(),
                    new HttpCallback<File>() {
                        @Override
                        public void onSuccess(File file) {
                            dialog.dismiss();
                            MusicUtils.setRinger(getActivity(), file);
                        }

                        @Override
                        public void onProgress(float progress) {
                            // The callback gives a 0 to 1 fraction that is scaled to the bar; 0.42
                            // becomes 42.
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

    private void share(TencentSearch mSong) {
    }

    /**
     * The shared progress dialog shows while the download is being prepared and is cancelled on
     * both success and failure.
     */
    private void download(final TencentSearch song) {
        new DownloadTencentSearchedMusic(getActivity(), song) {
            @Override
            public void onPrepare() {
                mProgressDialog.show();
            }

            @Override
            public void onExecuteSuccess(Void aVoid) {
                mProgressDialog.cancel();
                ToastUtils.show(getString(R.string.now_download, song.getSongname()));
            }

            @Override
            public void onExecuteFail(Exception e) {
                mProgressDialog.cancel();
                ToastUtils.show(R.string.unable_to_download);
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code on Android M and later is handled, and a toast appears only if
        // permission is now granted.
        if (requestCode == REQUEST_WRITE_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getActivity())) {
                ToastUtils.show(R.string.toast_setRingtone_set_permission);
            }
        }
    }

    @Override
    public void onLoad() {
        // The next page number comes from the adapter and uses the same 20-row page size as
        // searchMusic.
        HttpClient.searchTencentMusic(mAdapter.getPageNo(), 20, queryKey, new HttpCallback<List<TencentSearch>>() {
            @Override
            public void onSuccess(List<TencentSearch> response) {
                // The load is marked complete before any rows are added, and an empty or null page
                // leaves the list unchanged.
                lvSearchMusic.onLoadComplete();
                if (response != null && response.size() != 0) {
                    mAdapter.addPage(response);
                }
            }

            @Override
            public void onFail(Exception e) {
                lvSearchMusic.onLoadComplete();
                ToastUtils.show(R.string.load_fail);
            }
        });
    }
}
