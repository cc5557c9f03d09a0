/*
 * Builds a song-list screen that works only while the play service is running: it shows a single
 * SongListFragment inside a ViewPager and passes the current track to the base class. Search
 * results live in a SearchMusicAdapter. Each row's more button opens a dialog offering ringtone,
 * add-to-list and download actions for the selected SearchMusic.Song. onLoad fetches further
 * result pages, 100 at a time, and appends them to the adapter. Setting a ringtone on Android 6.0
 * and later first needs write-settings permission, which the user grants on a system screen whose
 * result returns to onActivityResult.
 */
package com.lanterel.music.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.lanterel.music.R;
import com.lanterel.music.adapter.FragmentAdapter;
import com.lanterel.music.adapter.OnMoreClickListener;
import com.lanterel.music.adapter.SearchMusicAdapter;
import com.lanterel.music.application.AppConfig;
import com.lanterel.music.dialog.ShareDialog;
import com.lanterel.music.executor.DownloadSearchedMusic;
import com.lanterel.music.fragment.SongListFragment;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.model.DownloadInfo;
import com.lanterel.music.model.Music;
import com.lanterel.music.model.SearchMusic;
import com.lanterel.music.service.OnPlayerEventListener;
import com.lanterel.music.utils.FileUtils;
import com.lanterel.music.utils.MusicUtils;
import com.lanterel.music.utils.Preferences;
import com.lanterel.music.utils.ToastUtils;
import com.lanterel.music.utils.binding.Bind;
import com.lanterel.music.utils.player.PlayerUtils;
import com.lanterel.music.widget.AutoLoadListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

/**
 * Function:歌单界面
 */

public class SongListActivity extends BaseMusicActivity implements SearchView.OnQueryTextListener,
        AdapterView.OnItemClickListener, OnMoreClickListener, AutoLoadListView.OnLoadListener,
        ViewPager.OnPageChangeListener, OnPlayerEventListener {

    /**
     * Request code for the write-settings screen, so onActivityResult can recognise that screen's
     * return among other results.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;
    /**
     * Shared loading dialog, created in onCreate only when the service check passes; download()
     * shows and cancels it, so it must exist before a download starts.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Filled from the layout view with this id through the Bind annotation rather than a
     * findViewById call.
     */
    @Bind(R.id.viewpager)
    private ViewPager mViewPager;
    /**
     * Holds the paged search results: onMoreClick indexes its data by row position, and onLoad
     * asks it for the page number to request.
     */
    private SearchMusicAdapter mAdapter = new SearchMusicAdapter();
    private View headView;
    private ViewGroup container;
    /**
     * Keyword sent with each onLoad page request.
     */
    private String queryKey = "";
    /**
     * Source of the dice roll in initShowAD.
     */
    private Random random = new Random();
    private SongListFragment songListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        setTitle(getResources().getString(R.string.tv_choose_search_engine_tittle));
        // Everything that uses the play service, including the progress dialog used by downloads
        // and the pager setup, runs only when the service is alive; otherwise the screen keeps
        // just the layout and the first title.
        if(checkServiceAlive()) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            // Hands the currently playing track to onChange, which forwards it to the base class,
            // so the screen starts in step with playback.
            onChange(getPlayService().getPlayingMusic());
            songListFragment = new SongListFragment();
            // The adapter holds just one fragment, so the pager shows a single page.
            FragmentAdapter adapter=new FragmentAdapter(getSupportFragmentManager());
            adapter.addFragment(songListFragment);
            mViewPager.setAdapter(adapter);
            // Replaces the search-engine title set earlier, once the pager is in place.
            setTitle(getResources().getString(R.string.title_song_list));
            setTitleColor(getResources().getColor(R.color.theme_black_tint));
        }
    }



    /**
     * 设置随机出现插屏广告的概率
     */
    private void initShowAD() {
        // nextInt(n) returns 0 to n-1, so the ad loads with probability 1/n; for example, with n =
        // 5 only a roll of 0 triggers it, a one-in-five chance. nextInt throws if the configured
        // count is not positive.
        int num = random.nextInt(AppConfig.AD_POPUP_NUM);
        if (num == 0) {
            loadAD();
        }
    }


    @Override
    protected void setListener() {
        super.setListener();
        // Routes the adapter's per-row more button to onMoreClick, after the base listeners are in
        // place.
        mAdapter.setOnMoreClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_music, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        // Lets the search field take the toolbar's full width instead of the widget's default
        // maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Expands the search view at once, so the text field shows without a tap on the icon.
        searchView.onActionViewExpanded();
        // The go button is a private field of the support SearchView, so it is reached by
        // reflection; if the field is renamed or absent, the exception is caught and both icon
        // changes are skipped, since the toolbar icon is set inside the same block.
        try {
            Class<?> argClass = searchView.getClass();
            Field ownField = argClass.getDeclaredField("mGoButton");
            ownField.setAccessible(true);
            ImageView mGoButton = (ImageView) ownField.get(searchView);
            mGoButton.setImageResource(R.drawable.v1_sousuo);
            mToolBar.setNavigationIcon(R.drawable.v1_fanhui);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; no search is
        // started here.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Text changes are likewise left to default handling.
        return false;
    }

    /**
     * Requests the first page of up to 100 results for the keyword and stores the keyword as the
     * last search only when the response carries a song list; failures are dropped silently.
     */
    private void searchMusic(final String keyword) {
        HttpClient.searchMusic(1, 100, keyword, new HttpCallback<SearchMusic>() {
            @Override
            public void onSuccess(SearchMusic response) {
                if (response != null && response.getResult().getSongInfo().getSongList() != null) {
                    Preferences.setSearchKeyword(keyword);
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only logs an analytics event; the tapped row itself is not used.
        MobclickAgent.onEvent(this, "music_type_search");
    }

    @Override
    public void onMoreClick(int position) {
        // The position indexes the adapter data.
        final SearchMusic.Song song = mAdapter.getData().get(position);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(song.getSongname());
        // Builds the path a download would produce, from the music directory plus a name made of
        // artist and song name, so the check below can tell whether the song is already saved.
        String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(song.getArtistname(), song.getSongname());
        File file = new File(path);
        //如果该文件已经存在,去掉其中的下载菜单
        dialog.setItems(file.exists() ? R.array.search_music_dialog_no_download : R.array.search_music_dialog,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cases are matched by position alone, whichever of the two arrays was
                        // shown: 0 ringtone, 1 add to song list, 2 download.
                        switch (which) {
                            case 0:
                                // Converts the search result to a Music so the shared player
                                // utility can make it the ringtone.
                                PlayerUtils.setRingtone(SongListActivity.this, Music.castTo(song));
                                break;
                            case 1:
                                // addToSongList is not declared in this class, so it comes from a
                                // parent activity; it also takes the converted Music.
                                addToSongList(Music.castTo(song));
                                break;
                            case 2:
                                // Download works on the SearchMusic.Song itself rather than a
                                // converted Music.
                                download(song);
                                break;
                        }
                    }
                });
        dialog.show();
    }

    /**
     * 设置为 铃声
     */
    private void setRingtone(final SearchMusic.Song mSong) {
        // From API 23 onward, changing the ringtone needs write-settings access, which is granted
        // on a system screen rather than in a runtime dialog; the user is sent there and has to
        // start the action again after returning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            ToastUtils.show(R.string.toast_setRingtone_no_permission);
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
        } else {
            // A non-cancelable horizontal dialog tracks the download on a 0 to 100 scale and
            // closes on success or failure.
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle(R.string.dialog_setRingtone_title);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();

            // Deletes every file in the sound directory before the download, clearing earlier
            // ringtone downloads.
            File file = new File(FileUtils.getSoundDir());
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].exists()) {
                    files[i].delete();
                }
            }

            // Two chained requests: the first resolves the song id to download info, and the
            // second downloads the linked file into the sound directory under a prefixed song
            // name.
            HttpClient.getMusicDownloadInfo(mSong.getSongid(), new HttpCallback<DownloadInfo>() {
                @Override
                public void onSuccess(DownloadInfo response) {
                    if (response != null && response.getBitrate() != null) {
                        String songUrl = response.getBitrate().getFile_link();
                        HttpClient.downloadFile(songUrl, FileUtils.getSoundDir(), "FreeMusic音乐铃声_" + mSong.getSongname(),
                                new HttpCallback<File>() {
                                    @Override
                                    public void onSuccess(File path) {
                                        dialog.dismiss();
                                        // The dialog closes first, then MusicUtils makes the
                                        // downloaded file the ringer.
                                        MusicUtils.setRinger(SongListActivity.this, path);
                                    }

                                    @Override
                                    public void onProgress(float progress) {
                                        // Progress arrives as a fraction; scaling by 100 fits the
                                        // dialog's range, so 0.42 becomes 42.
                                        dialog.setProgress((int) (progress * 100));
                                    }

                                    @Override
                                    public void onFail(Exception e) {
                                        ToastUtils.show(R.string.toast_setRingtone_failed);
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        // A missing response or bitrate reuses the outer failure path, which only
                        // closes the dialog and shows no toast.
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



    /**
     * 分享音乐
     */
    private void share(final SearchMusic.Song song) {
        // Share data comes from the download info, with the radio picture preferred as thumbnail
        // and the song's own picture as fallback.
        HttpClient.getMusicDownloadInfo(song.getSongid(), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo response) {
                String thumb = "";
                String title = "";
                String author = "";
                // Without song info, thumb, title and author stay empty, so the share title
                // becomes just the separator.
                if (response != null && response.getSonginfo() != null) {
                    if (!TextUtils.isEmpty(response.getSonginfo().getPic_radio())) {
                        thumb = response.getSonginfo().getPic_radio();
                    } else {
                        thumb = song.getSongPic();
                    }
                    title = response.getSonginfo().getTitle();
                    author = response.getSonginfo().getAuthor();
                }

                // Sharing needs the file link; without bitrate info, the failure callback runs,
                // and it does nothing.
                if (response != null && response.getBitrate() != null) {
                    String musicUrl = response.getBitrate().getFile_link();
                    ShareDialog dialog = ShareDialog.newInstance(author + " - " + title,
                            getString(R.string.share_dialog_text), "https://play.google.com/store/apps/details?id=com.lanterel.music",
                            thumb, musicUrl);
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

    /**
     * 下载音乐
     */
    private void download(final SearchMusic.Song song) {
        // An anonymous subclass of the download task ties its hooks to the shared progress dialog:
        // shown on prepare, then cancelled before the success or failure toast.
        new DownloadSearchedMusic(this, song) {
            @Override
            public void onPrepare() {
                mProgressDialog.show();
            }

            @Override
            public void onExecuteSuccess(Void aVoid) {
                mProgressDialog.cancel();
                // Formats the song name into the now-downloading string resource.
                ToastUtils.show(SongListActivity.this.getString(R.string.now_download, song.getSongname()));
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
        // Handles only the write-settings return, and only on API 23+ where that screen is used;
        // if the permission is still denied, nothing is shown.
        if (requestCode == REQUEST_WRITE_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                ToastUtils.show(R.string.toast_setRingtone_set_permission);
            }
        }
    }

    @Override
    public void onLoad() {
        // Asks for the page number the adapter reports, 100 results per page, and appends only
        // non-empty lists through addPage; a failure shows a load-fail toast.
        HttpClient.searchMusic(mAdapter.getPageNo(), 100, queryKey, new HttpCallback<SearchMusic>() {
            @Override
            public void onSuccess(SearchMusic response) {
                if (response != null && response.getResult().getSongInfo().getSongList() != null &&
                        response.getResult().getSongInfo().getSongList().size() != 0) {
                    List<SearchMusic.Song> songs = response.getResult().getSongInfo().getSongList();
                    mAdapter.addPage(songs);
                }
            }

            @Override
            public void onFail(Exception e) {
                ToastUtils.show(R.string.load_fail);
            }
        });
    }

    /**
     * The pager callbacks take no action.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Each player event callback below only delegates to the parent activity.
     */
    @Override
    public void onPublish(int progress) {
        super.onPublish(progress);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        super.onBufferingUpdate(percent);
    }

    @Override
    public void onChange(Music music) {
        super.onChange(music);
    }

    @Override
    public void onPlayerPause() {
        super.onPlayerPause();
    }

    @Override
    public void onPlayerResume() {
        super.onPlayerResume();
    }

    @Override
    public void onTimer(long remain) {
        super.onTimer(remain);
    }

    @Override
    public void onMusicListUpdate() {
        super.onMusicListUpdate();
    }

    @Override
    public void onBackPressed() {
        // Back handling is left to the parent activity.
        super.onBackPressed();
    }
}
