/*
 * Shows a song search screen. Once the player service check passes, onCreate builds a shared
 * progress dialog and a ViewPager holding a single SearchMusicFragment, and onSearch hands
 * keywords to that fragment. Each row of the song list adapter reports its more button through
 * onMoreClick. That opens a dialog whose options set a ringtone, add the song to a song list or
 * download it, and the download shows and then cancels the shared dialog. onLoad appends further
 * result pages to the same adapter, and the player callbacks only pass through to
 * BaseMusicActivity.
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
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.lanterel.music.R;
import com.lanterel.music.adapter.FragmentAdapter;
import com.lanterel.music.adapter.OnMoreClickListener;
import com.lanterel.music.adapter.SearchMusicAdapter;
import com.lanterel.music.application.AppConfig;
import com.lanterel.music.dialog.ShareDialog;
import com.lanterel.music.executor.DownloadSearchedMusic;
import com.lanterel.music.fragment.SearchMusicFragment;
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
 * 音乐搜索界面
 */
public class SearchMusicActivity extends BaseMusicActivity
    implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener,
    OnMoreClickListener, AutoLoadListView.OnLoadListener, ViewPager.OnPageChangeListener,
    OnPlayerEventListener {

  @Bind(R.id.lv_search_music_list)
  private AutoLoadListView lvSearchMusic;
  @Bind(R.id.ll_load_fail)
  private LinearLayout llLoadFail;
  @Bind(R.id.ll_loading)
  private LinearLayout llLoading;
  /**
   * Created only in onCreate when the service check passes, then shown and cancelled by the
   * download callbacks, which expect it to be non-null.
   */
  private ProgressDialog mProgressDialog;
  /**
   * Holds the result rows read by onMoreClick and onLoad; its getPageNo() gives the page that
   * onLoad requests next.
   */
  private SearchMusicAdapter mAdapter = new SearchMusicAdapter();
  private ViewGroup container;
  private View headView;
  private SearchMusicFragment searchMusicFragment;
  /**
   * Keyword sent with every page request in onLoad; it starts empty.
   */
  private String queryKey = "";
  /**
   * Request code for the write-settings screen, matched again in onActivityResult.
   */
  private static final int REQUEST_WRITE_SETTINGS = 1;
  private Random random = new Random();

  @Bind(R.id.viewpager)
  private ViewPager mViewPager;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_music);
    setLeftTitle(getString(R.string.tv_choose_search_engine_tittle));
    // Everything in this block depends on the service check; when it returns false,
    // mProgressDialog, searchMusicFragment and the pager adapter all stay unset.
    if (checkServiceAlive()) {
      mProgressDialog = new ProgressDialog(this);
      mProgressDialog.setMessage(getString(R.string.loading));
      setupView();

      searchMusicFragment = new SearchMusicFragment();

      FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());

      // 搜索列表的fragment
      adapter.addFragment(searchMusicFragment);

      // The adapter holds only the search fragment, so the pager shows a single page.
      mViewPager.setAdapter(adapter);

      setTitleColor(getResources().getColor(R.color.theme_black_tint));
    }
  }

  private void initShowAD() {
    int num = random.nextInt(AppConfig.AD_POPUP_NUM);
    if (num == 0) {
      loadAD();
    }
  }

  /**
   * Calls super first, then routes each row's more button to onMoreClick.
   */
  @Override protected void setListener() {
    super.setListener();
    // 处理很多子item中，功能点击事件
    mAdapter.setOnMoreClickListener(this);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_search_music, menu);
    MenuItem searchItem = menu.findItem(R.id.action_search);
    SearchView mSearchView = (SearchView) searchItem.getActionView();
    // The maximum width lets the search field fill the toolbar instead of using the default cap,
    // and onActionViewExpanded shows it already open without a tap on the icon.
    mSearchView.setMaxWidth(Integer.MAX_VALUE);
    mSearchView.onActionViewExpanded();
    try {
      // 通过反射替换搜索按钮的图标
      Field field = mSearchView.getClass().getDeclaredField("mGoButton");
      field.setAccessible(true);
      ImageView mGoButton = (ImageView) field.get(mSearchView);
      mGoButton.setImageResource(R.drawable.v1_sousuo);
      mToolBar.setNavigationIcon(R.drawable.v1_fanhui);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Returning false leaves the submit to SearchView's default handling; no search is started here.
   */
  @Override public boolean onQueryTextSubmit(String query) {
    return false;
  }

  @Override public boolean onQueryTextChange(String newText) {
    return false;
  }

  private void searchMusic(final String keyword) {
    int pageNo = 1;
    HttpClient.searchMusic(pageNo, 100, keyword, new HttpCallback<SearchMusic>() {
      @Override public void onSuccess(SearchMusic response) {
        if (response != null && response.getResult().getSongInfo().getSongList() != null) {
          Preferences.setSearchKeyword(keyword);
        }
      }

      @Override public void onFail(Exception e) {
      }
    });
  }

  /**
   * A tap on a row only records an analytics event; it does not play or open the song.
   */
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // 分析事件
    MobclickAgent.onEvent(this, "music_type_search");
  }

  @Override public void onMoreClick(int position) {
    // position indexes mAdapter's current data, so it must match the list the adapter is showing.
    final SearchMusic.Song song = mAdapter.getData().get(position);

    // 点击这个 dialog
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setTitle(song.getSongname());
    // The path is built from the artist and song names alone, so the song counts as downloaded
    // whenever a file of that name is in the music folder.
    String filePath =
        FileUtils.getMusicDir() + FileUtils.getMp3FileName(song.getArtistname(), song.getSongname());
    File file = new File(filePath);
    // which is an index into whichever array is shown, so both arrays must keep the ringtone entry
    // at 0 and the add entry at 1. Only index 2 starts a download, and any other index is ignored.
    dialog.setItems(
        file.exists() ? R.array.search_music_dialog_no_download : R.array.search_music_dialog,
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case 0:// 设置铃声
                // Both the ringtone and the add actions take a Music converted from the search
                // result, not the raw song.
                PlayerUtils.setRingtone(SearchMusicActivity.this, Music.castTo(song));
                break;

              case 1:// 添加一下
                addToSongList(Music.castTo(song));
                break;
              case 2:// 下载一下
                download(song);
                break;
              default:
                break;
            }
          }
        });
    dialog.show();
  }

  /**
   * Passes the keyword to the fragment, which exists only when onCreate's service check passed.
   */
  public void onSearch(String keyword) {
    searchMusicFragment.search(keyword, true);
  }

  private void setRingtone(final SearchMusic.Song mSong) {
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

    // 删除之前以前的 铃声文件夹
    File delFolder = new File(FileUtils.getSoundDir());
    File[] oldFiles = delFolder.listFiles();
    for (int i = 0; i < oldFiles.length; i++) {
      if (oldFiles[i].exists()) {
        oldFiles[i].delete();
      }
    }

    HttpClient.getMusicDownloadInfo(mSong.getSongid(), new HttpCallback<DownloadInfo>() {
      @Override public void onSuccess(DownloadInfo response) {
        if (response != null && response.getBitrate() != null) {
          final String songUrl = response.getBitrate().getFile_link();

          HttpClient.downloadFile(songUrl, FileUtils.getSoundDir(), "FreeMusic音乐铃声_" + mSong.getSongname(),
              new HttpCallback<File>() {
                @Override public void onSuccess(File file) {
                  dialog.dismiss();
                  // 设置剪切好的 铃声
                  MusicUtils.setRinger(SearchMusicActivity.this, file);
                }

                /**
                 * 这里的回调主要是为了实现进度条的动画效果
                 */
                @Override public void onProgress(float progress) {
                  dialog.setProgress((int) (progress * 100));
                }

                @Override public void onFail(Exception e) {
                  ToastUtils.show(R.string.toast_setRingtone_failed);
                  dialog.dismiss();
                }
              });
        } else {
          onFail(null);
        }
      }

      @Override public void onFail(Exception e) {
        dialog.dismiss();
      }
    });
  }

  private void share(final SearchMusic.Song song) {
    HttpClient.getMusicDownloadInfo(song.getSongid(), new HttpCallback<DownloadInfo>() {
      @Override public void onSuccess(DownloadInfo response) {
        String albumImage = "";
        String musicName  = "";
        String singerName = "";
        if (response != null && response.getSonginfo() != null) {
          if (!TextUtils.isEmpty(response.getSonginfo().getPic_radio())) {
            albumImage = response.getSonginfo().getPic_radio();
          } else {
            albumImage = song.getSongPic();
          }
          musicName = response.getSonginfo().getTitle();
          singerName = response.getSonginfo().getAuthor();
        }

        if (response != null && response.getBitrate() != null) {
          String musicUrl = response.getBitrate().getFile_link();
          ShareDialog dialog = ShareDialog.newInstance(singerName + " - " + musicName,
              getString(R.string.share_dialog_text),
              "https://play.google.com/store/apps/details?id=com.lanterel.music", albumImage, musicUrl);
          dialog.show(getSupportFragmentManager(), "share");
        } else {
          onFail(null);
        }
      }

      @Override public void onFail(Exception e) {
      }
    });
  }

  private void download(final SearchMusic.Song song) {
    // Each call starts a new task bound to this song. onPrepare shows the shared dialog, and the
    // success or fail callback cancels it and then shows a toast with the song name or a failure
    // message.
    new DownloadSearchedMusic(this, song) {
      @Override public void onPrepare() {
        mProgressDialog.show();
      }

      @Override public void onExecuteSuccess(Void aVoid) {
        mProgressDialog.cancel();
        ToastUtils.show(getString(R.string.now_download, song.getSongname()));
      }

      @Override public void onExecuteFail(Exception e) {
        mProgressDialog.cancel();
        ToastUtils.show(R.string.unable_to_download);
      }
    }.execute();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Returning from the write-settings screen only reports that permission is now granted, on M
    // and above. Nothing is retried, so the user has to choose the action again.
    if (requestCode == REQUEST_WRITE_SETTINGS) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (Settings.System.canWrite(this)) {
          ToastUtils.show(R.string.toast_setRingtone_set_permission);
        }
      }
    }
  }

  /**
   * 这个是listView滑到底部的监听
   */
  @Override public void onLoad() {
    //加载网络数据
    HttpClient.searchMusic(mAdapter.getPageNo(), 100, queryKey, new HttpCallback<SearchMusic>() {
      // The request asks for page mAdapter.getPageNo() with 100 results for queryKey. A null or
      // empty song list leaves the adapter unchanged; otherwise the songs go to addPage.
      @Override public void onSuccess(SearchMusic response) {
        if (response != null
            && response.getResult().getSongInfo().getSongList() != null
            && response.getResult().getSongInfo().getSongList().size() != 0) {
          List<SearchMusic.Song> songs = response.getResult().getSongInfo().getSongList();
          mAdapter.addPage(songs);
        }
      }

      // A failed request only shows a toast and adds nothing to the adapter.
      @Override public void onFail(Exception e) {
        ToastUtils.show(R.string.load_fail);
      }
    });
  }

  /**
   * The page-change callbacks are empty; with one fragment in the pager there is no page switch to
   * react to.
   */
  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override public void onPageSelected(int position) {

  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  /**
   * These player-event overrides only forward to BaseMusicActivity, so player updates are handled
   * there.
   */
  @Override public void onPublish(int progress) {
    super.onPublish(progress);
  }

  @Override public void onBufferingUpdate(int percent) {
    super.onBufferingUpdate(percent);
  }

  @Override public void onChange(Music music) {
    super.onChange(music);
  }

  @Override public void onPlayerPause() {
    super.onPlayerPause();
  }

  @Override public void onPlayerResume() {
    super.onPlayerResume();
  }

  @Override public void onTimer(long remain) {
    super.onTimer(remain);
  }

  @Override public void onMusicListUpdate() {
    super.onMusicListUpdate();
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }
}
