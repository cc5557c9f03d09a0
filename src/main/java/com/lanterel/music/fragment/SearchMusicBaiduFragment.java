/*
 * Searches songs by keyword through HttpClient.searchMusic and shows them in an auto-loading list,
 * 20 per page. searchMusic stores the keyword in queryKey, fetches page 1 and replaces the
 * adapter's rows. onLoad runs when the list asks for more: it fetches the adapter's next page
 * number for the same queryKey and appends the result. Tapping a row turns every loaded row into
 * an online Music entry on a background task, makes that list the play service's queue and plays
 * the tapped index. The more button opens a menu for ringtone, add to song list and download.
 */
package com.lanterel.music.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanterel.music.R;
import com.lanterel.music.adapter.OnMoreClickListener;
import com.lanterel.music.adapter.SearchMusicAdapter;
import com.lanterel.music.dialog.ShareDialog;
import com.lanterel.music.enums.LoadStateEnum;
import com.lanterel.music.enums.PlayModeEnum;
import com.lanterel.music.executor.DownloadSearchedMusic;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.listener.CheckNetListener;
import com.lanterel.music.model.DownloadInfo;
import com.lanterel.music.model.Music;
import com.lanterel.music.model.SearchMusic;
import com.lanterel.music.utils.FileUtils;
import com.lanterel.music.utils.MusicUtils;
import com.lanterel.music.utils.NetworkUtils;
import com.lanterel.music.utils.ToastUtils;
import com.lanterel.music.utils.ViewUtils;
import com.lanterel.music.utils.binding.Bind;
import com.lanterel.music.utils.player.PlayerUtils;
import com.lanterel.music.widget.AutoLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchMusicBaiduFragment extends BaseFragment implements AdapterView.OnItemClickListener, AutoLoadListView.OnLoadListener, OnMoreClickListener, View.OnClickListener {

    @Bind(R.id.lv_search_music_list)
    private AutoLoadListView lvSearchMusic;
    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;
    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;
    private SearchMusicAdapter mAdapter = new SearchMusicAdapter();
    /**
     * Request code that links the settings screen opened by setRingtone to the check in
     * onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;   //设置铃声
    /**
     * Keyword that onLoad sends for further pages. searchMusic overwrites it, so before the first
     * search onLoad queries this default.
     */
    private String queryKey="陈奕迅";
    /**
     * One shared loading dialog: download shows it when it starts and cancels it on both success
     * and failure.
     */
    private ProgressDialog mProgressDialog;
    private View headView;
    private Random random=new Random();
    @Override
    protected void init() {
        lvSearchMusic.setAdapter(mAdapter);
        lvSearchMusic.setOnLoadListener(this);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        ((TextView)llLoadFail.findViewById(R.id.tv_load_fail_text)).setText(R.string.search_empty);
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

    /**
     * 列表点击事件，播放音乐
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 如果有headerView，要把headerView的高度减去,不然位置不准确
        if (position > 0 && lvSearchMusic.getHeaderViewsCount() == 1) {
            // With one header row, a tap at list position 3 becomes song index 2. Position 0 is
            // left as it is.
            position = position - 1;
        }
        final int songPosition = position;
        // The playlist work sits in next(), so nothing plays unless the network check calls it
        // back.
        NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
            @Override
            public void next() {
                // Copied here, on the main thread that appends the rows.
                final List<SearchMusic.Song> rows = new ArrayList<>(mAdapter.getData());
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // The list stays disabled while the queue is built, so a second tap can't
                        // start another task. onPostExecute turns it back on.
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
                            SearchMusic.Song song = rows.get(i);
                            Music music = new Music();
                            music.setType(Music.Type.ONLINE);
                            // Integer.parseInt throws NumberFormatException on a song id that is
                            // not a plain integer, which ends the task before the play service is
                            // touched.
                            music.setSong_id(Integer.parseInt(song.getSongid()));
                            music.setArtist(song.getArtistname());
                            music.setTitle(song.getSongname());
                            musicList.add(music);
                        }
                        // The queue holds every loaded row in list order, so songPosition points
                        // to the same song in it. With 40 rows loaded, tapping the twelfth plays
                        // index 11 of a 40-song queue in LOOP mode.
                        getPlayService().setMusicList(musicList);
                        getPlayService().play(songPosition, PlayModeEnum.LOOP);
                        return null;
                    }
                }.execute();
            }
        });
        // Logged on every tap, whether or not the network check lets playback go ahead.
        MobclickAgent.onEvent(getActivity(), "music_type_search");
    }

    @Override
    public void onMoreClick(int position) {
        final SearchMusic.Song song = mAdapter.getData().get(position);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(song.getSongname());
        String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(song.getArtistname(), song.getSongname());
        File file = new File(path);
        // The item list depends on whether an mp3 named from the artist and title already sits in
        // the music directory. The switch maps which values 0, 1 and 2 to ringtone, add to song
        // list and download.
        dialog.setItems(file.exists() ? R.array.search_music_dialog_no_download : R.array.search_music_dialog, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              switch (which) {
                  case 0:
                      PlayerUtils.setRingtone(getContext(), Music.castTo(song));
                      break;
                  case 1:
                      SearchMusic.Song songBaidu = mAdapter.getData().get(position);
                      addToSongListBaidu(songBaidu);
                      break;
                  case 2:
                      PlayerUtils.download(getContext(), Music.castTo(song));
                      break;
              }
          }
      });
        dialog.show();
    }
    /**
     * 根据关键字搜索歌曲
     *
     * @param keyword 搜索关键字
     */
    public void searchMusic(final String keyword) {
        queryKey=keyword;
        // A new keyword always starts from page 1 with 20 rows.
        HttpClient.searchMusic(1, 20,keyword, new HttpCallback<SearchMusic>() {
            @Override
            public void onSuccess(SearchMusic response) {
                // Any null along the response chain shows the fail view. An empty but present song
                // list still counts as success and shows an empty list, unlike onLoad, which also
                // requires at least one row.
                if (response != null && response.getResult() != null && response.getResult().getSongInfo() != null&& response.getResult().getSongInfo().getSongList()!=null) {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail,
                            LoadStateEnum.LOAD_SUCCESS);
                    List<SearchMusic.Song> songs=response.getResult().getSongInfo().getSongList();
                    // Old rows are cleared first, so a new keyword replaces the previous results
                    // instead of adding to them.
                    mAdapter.clear();
                    mAdapter.addPage(songs);
                    lvSearchMusic.requestFocus();
                    // Posted so that the scroll to the top runs after the list has taken the new
                    // rows.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            lvSearchMusic.setSelection(0);
                        }
                    });
                } else {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail,
                            LoadStateEnum.LOAD_FAIL);
                }
            }

            @Override
            public void onFail(Exception e) {
                ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail,
                        LoadStateEnum.LOAD_FAIL);
            }
        });
    }

    /**
     * 设置为铃声
     *
     * @param mSong Song 对象
     */
    private void setRingtone(final SearchMusic.Song mSong) {
        // From Android M, writing the ringtone setting needs a grant the user gives in system
        // settings. Without it the user is sent there and this call ends. onActivityResult only
        // confirms the grant, so the user has to choose the ringtone again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getActivity())) {
                ToastUtils.show(R.string.toast_setRingtone_no_permission);
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
            } else {
                //有了权限，具体的动作
                final ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setTitle(R.string.dialog_setRingtone_title);
                dialog.setProgress(0);
                dialog.setMax(100);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.show();
                // Every file in the sound directory is deleted first, so only the ringtone
                // downloaded next remains there.
                File file = new File(FileUtils.getSoundDir());
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].exists()) {
                        files[i].delete();
                    }
                }
                // Works in two steps: it looks up the song's download info by id, then downloads
                // its bitrate file link into the sound directory under a fixed prefix plus the
                // song name, and sets that file as the ringer.
                HttpClient.getMusicDownloadInfo(mSong.getSongid(), new HttpCallback<DownloadInfo>() {
                    @Override
                    public void onSuccess(DownloadInfo response) {
                        if (response != null && response.getBitrate() != null) {
                            String songUrl = response.getBitrate().getFile_link();
                            HttpClient.downloadFile(songUrl, FileUtils.getSoundDir(), "FreeMusic音乐铃声_"+mSong.getSongname(), new HttpCallback<File>() {
                                @Override
                                public void onSuccess(File response) {
                                    dialog.dismiss();
                                    MusicUtils.setRinger(getActivity(), response);
                                }

                                @Override
                                public void onProgress(float progress) {
                                    // progress runs from 0 to 1, so 0.37 shows as 37 on the 0 to
                                    // 100 bar.
                                    dialog.setProgress((int) (progress * 100));
                                }

                                @Override
                                public void onFail(Exception e) {
                                    ToastUtils.show(R.string.toast_setRingtone_failed);
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            // A response without bitrate info is handled like a failed request,
                            // which only closes the dialog and shows no toast.
                            onFail(null);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        dialog.dismiss();
                    }
                });
            }
        } else {
            //有了权限，具体的动作
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle(R.string.dialog_setRingtone_title);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();
            File file = new File(FileUtils.getSoundDir());
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].exists()) {
                    files[i].delete();
                }
            }
            HttpClient.getMusicDownloadInfo(mSong.getSongid(), new HttpCallback<DownloadInfo>() {
                @Override
                public void onSuccess(DownloadInfo response) {
                    if (response != null && response.getBitrate() != null) {
                        String songUrl = response.getBitrate().getFile_link();
                        HttpClient.downloadFile(songUrl, FileUtils.getSoundDir(), "FreeMusic音乐铃声_"+mSong.getSongname(), new HttpCallback<File>() {
                            @Override
                            public void onSuccess(File response) {
                                dialog.dismiss();
                                MusicUtils.setRinger(getActivity(), response);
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
                    } else {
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

    private void share(SearchMusic.Song song) {
        HttpClient.getMusicDownloadInfo(song.getSongid(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo response) {
                // The fields default to empty strings, so when songinfo is missing the share title
                // becomes " - ". The thumbnail prefers pic_radio and falls back to the song's own
                // picture.
                String thumb = "";
                String title = "";
                String author = "";
                if (response != null && response.getSonginfo() != null) {
                    if (!TextUtils.isEmpty(response.getSonginfo().getPic_radio())) {
                        thumb = response.getSonginfo().getPic_radio();
                    } else {
                        thumb = song.getSongPic();
                    }
                    title = response.getSonginfo().getTitle();
                    author = response.getSonginfo().getAuthor();
                }
                // The share dialog needs the file link, so without bitrate info nothing is shown,
                // because onFail is empty.
                if (response != null && response.getBitrate() != null) {
                    String musicUrl = response.getBitrate().getFile_link();
                    ShareDialog dialog = ShareDialog.newInstance(author + " - " + title, getString(R.string.share_dialog_text), "https://play.google.com/store/apps/details?id=com.lanterel.music", thumb, musicUrl);
                    dialog.show(getActivity().getSupportFragmentManager(), "share");
                } else {
                    onFail(null);
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }


    private void download(SearchMusic.Song song) {
        // Shows the shared dialog in onPrepare and cancels it in both the success and fail
        // callbacks, then shows a toast with the outcome.
        new DownloadSearchedMusic(getActivity(), song) {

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
        // A grant only leads to a toast; the ringtone is not set from here.
        if (requestCode == REQUEST_WRITE_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getActivity())) {
                ToastUtils.show(R.string.toast_setRingtone_set_permission);
            }
        }
    }

    @Override
    public void onLoad() {
        // Asks for the adapter's current page number with the last keyword, 20 rows per page.
        HttpClient.searchMusic(mAdapter.getPageNo(), 20,queryKey, new HttpCallback<SearchMusic>() {
            @Override
            public void onSuccess(SearchMusic response) {
                // Called first in both callbacks so that the list can ask for more again.
                lvSearchMusic.onLoadComplete();
                // A null or empty page appends nothing, so the list just stops growing.
                if (response != null && response.getResult() != null && response.getResult().getSongInfo() != null && response.getResult().getSongInfo().getSongList()!=null && response.getResult().getSongInfo().getSongList().size() != 0  ) {
                    List<SearchMusic.Song> songs = response.getResult().getSongInfo().getSongList();
                    mAdapter.addPage(songs);
                }
            }

            @Override
            public void onFail(Exception e) {
                lvSearchMusic.onLoadComplete();
                ToastUtils.show(R.string.load_fail);
            }
        });
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }
}
