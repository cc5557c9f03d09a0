/*
 * Hosts the main screen: a ViewPager holding an online page and a local-music page, a navigation
 * drawer, toolbar search entry points and the play service's player callbacks. When the play
 * service is alive, onCreate registers this activity as a player listener and media-button
 * receiver, syncs with the current track, handles a notification intent, starts a version check
 * against a Bmob Version table and may show a blocking store-download dialog. Page changes keep
 * the two tab labels' selected state in step with the pager. Back presses close the playing
 * fragment first, then the drawer, and then need a second press within two seconds to send the
 * task to the background. getMusic fetches songs in pages of MUSIC_LIST_SIZE into mMusicList, the
 * list homeAdapter is built on.
 */
package com.lanterel.music.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.FindListener;

import com.lanterel.music.R;
import com.lanterel.music.adapter.FragmentAdapter;
import com.lanterel.music.adapter.HomeAdapter;
import com.lanterel.music.application.AppConfig;
import com.lanterel.music.dialog.ForceDownloadDialog;
import com.lanterel.music.dialog.UpdateDialog;
import com.lanterel.music.executor.NaviMenuExecutor;
import com.lanterel.music.fragment.LocalMusicFragment;
import com.lanterel.music.fragment.OnlineMusicFragment;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.model.Music;
import com.lanterel.music.model.OnlineMusic;
import com.lanterel.music.model.OnlineMusicList;
import com.lanterel.music.model.Version;
import com.lanterel.music.receiver.RemoteControlReceiver;
import com.lanterel.music.service.OnPlayerEventListener;
import com.lanterel.music.utils.AppStore;
import com.lanterel.music.utils.FileUtils;
import com.lanterel.music.utils.NetworkUtils;
import com.lanterel.music.utils.OnItemClickListener;
import com.lanterel.music.utils.SpreadApp;
import com.lanterel.music.utils.SystemUtils;
import com.lanterel.music.utils.ToastUtils;
import com.lanterel.music.utils.binding.Bind;
import com.lanterel.music.widget.AutoLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicActivity extends BaseMusicActivity implements OnPlayerEventListener, NavigationView
        .OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener, OnItemClickListener<OnlineMusic>{

    /**
     * Request code for a write-settings permission request; within this class it is only declared.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;

    @Bind(R.id.drawer_layout)
    private DrawerLayout drawerLayout;
    @Bind(R.id.navigation_view)
    private NavigationView navigationView;
    private MenuItem timerItem;
    private View vNavigationHeader, vHeader;
    @Bind(R.id.tv_local_music)
    private TextView tvLocalMusic;
    @Bind(R.id.tv_online_music)
    private TextView tvOnlineMusic;
    @Bind(R.id.viewpager)
    private ViewPager mViewPager;
    @Bind(R.id.ib_toolbar_left)
    private ImageView ivMenu;
    @Bind(R.id.ib_toolbar_right)
    private ImageView ivSearch;
    @Bind(R.id.et_search)
    private EditText editText;
    @Bind(R.id.search_jump)
    private LinearLayout search_jump;
    /**
     * Page 1 of the pager; created in setupTopView and called from onChange and onPageSelected, so
     * it must exist before those callbacks run.
     */
    private LocalMusicFragment mMyMusicFragment;
    private AudioManager mAudioManager;
    /**
     * Set only in registerReceiver, which runs only when the play service is alive; onDestroy uses
     * its null state to decide whether to unregister.
     */
    private ComponentName mRemoteReceiver;
    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;
    @Bind(R.id.lv_online_music_list)
    private AutoLoadListView lvOnlineMusic;
    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;
    private OnlineMusicFragment onlineMusicFragment;
    private ProgressDialog mProgressDialog;
    private OnlineMusicList mOnlineMusicList;
    private Random random = new Random();


    private static final int MUSIC_LIST_SIZE = 5;//每次加载歌曲的数量
    /**
     * Shared with homeAdapter, which is constructed over this list; getMusic appends to it and
     * then calls notifyDataSetChanged.
     */
    private List<OnlineMusic> mMusicList = new ArrayList<>();
    private HomeAdapter homeAdapter = new HomeAdapter(mMusicList);
    /**
     * Offset of the next online page; getMusic takes its offset as a parameter and reads this
     * field only for logging.
     */
    private int mOffset = 0;

    /**
     * Lets onRestart show the spread view at most once per activity instance.
     */
    private boolean isFirstShowSpread = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);

        // Everything below depends on the play service; if it is not alive, no listener, receiver,
        // update check or dialog is set up.
        if (checkServiceAlive()) {
            getPlayService().addOnPlayEventListener(this);
            registerReceiver();
            // Pushes the track already playing through onChange so the UI matches the service at
            // startup; this reaches mMyMusicFragment, so setupTopView must have run first.
            onChange(getPlayService().getPlayingMusic());
            parseIntent();
            checkUpdate();

            SpreadApp.initSpreadApp(MusicActivity.this);

            // The blocking download dialog appears only when the app config sets the
            // force-download flag.
            if (AppConfig.musicApp.isForceDownloadGp()) {
                ForceDownloadDialog mDialog = new ForceDownloadDialog(MusicActivity.this);
                mDialog.setTitle(getString(R.string.force_update_googleplay));
                mDialog.setYesOnclickListener(getString(R.string.home_update), new ForceDownloadDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        // Yes opens the store page for the configured new-app ID and leaves the
                        // dialog showing.
                        AppStore.toGooglePlay(MusicActivity.this, AppConfig.musicApp.getNewAppSpreadIDGp());
                    }
                });
                mDialog.setNoOnclickListener(getString(R.string.cancel), new ForceDownloadDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        mDialog.dismiss();
                        // Declining closes the whole activity, so the app cannot be used past this
                        // dialog.
                        MusicActivity.this.finish();
                    }
                });
                // 消费所有按键，使对话框无法通过返回键关闭
                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                if (event.getRepeatCount() == 0) {

                                }
                                break;

                            default:
                                break;
                        }
                        // Returning true for every key code, not only back, means the dialog never
                        // passes a key on to its default handling.
                        return true;
                    }
                });
                // Each '#' in the configured text becomes a line break, e.g. "Faster#Fixes" shows
                // on two lines.
                mDialog.setMessage(AppConfig.musicApp.getNewAppUpdateInfoGp().replaceAll("#", "\n"));
                mDialog.show();
            }

        }
    }
    @Override
    protected void onResume() {

        super.onResume();
        // The listener is attached again on every resume; onClick handles this view by opening the
        // drawer.
        ivMenu.setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The spread view is shown only on the first restart after creation, and only when the web
        // spread config marks it as shown.
        if (isFirstShowSpread && AppConfig.musicApp.getMusicWebSpreadID().isShow()) {
            isFirstShowSpread = false;
            SpreadApp.spreadAppShow(this, navigationView);
        }
    }

    private void initShowAD() {
        // nextInt returns 0 to AD_POPUP_NUM - 1, so loadAD runs on about one call in AD_POPUP_NUM
        // (one in four if it were 4); the constant must be positive or nextInt throws
        // IllegalArgumentException.
        int num = random.nextInt(AppConfig.AD_POPUP_NUM);
        if (num == 0) {
            loadAD();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent otherwise keeps returning the intent that created the activity, so the new one
        // must be stored before parseIntent reads it.
        setIntent(intent);
        parseIntent();
    }

    @Override
    protected void setListener() {
        super.setListener();
        ivSearch.setOnClickListener(this);
        tvLocalMusic.setOnClickListener(this);
        tvOnlineMusic.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        navigationView.setNavigationItemSelectedListener(this);
        search_jump.setOnClickListener(this);
        editText.setOnClickListener(this);
    }
    public void localMusic() {
        // Index 1 is the local fragment because setupTopView adds it second.
        mViewPager.setCurrentItem(1);
    }
    @Override
    protected void setupView() {
        // Creates the fragments and sets the pager adapter before the base class builds the rest
        // of the view.
        setupTopView();
        super.setupView();
        // The header is inflated with attachToRoot false and then attached through addHeaderView,
        // so it is added once.
        vNavigationHeader = LayoutInflater.from(this).inflate(R.layout.navigation_header, navigationView, false);
        navigationView.addHeaderView(vNavigationHeader);

        if (!AppConfig.musicApp.isGood()) {
            // When the config's isGood flag is false, the score menu entry gets a different title.
            navigationView.getMenu().findItem(R.id.action_score).setTitle(R.string.menu_score_set_title);
        }
        int ItemTextAppearance = (int) getResources().getDimension(R.dimen.font_middle_title);
        navigationView.setItemTextAppearance(ItemTextAppearance);
        ColorStateList ItemTextColor = getResources().getColorStateList(R.color.theme_black_tint);

        navigationView.setItemTextColor(ItemTextColor);
        // A null tint list makes the drawer show each menu icon in its own colors instead of a
        // single tint.
        navigationView.setItemIconTintList(null);
    }


    private void registerReceiver() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Points media-button events at RemoteControlReceiver in this package; they are delivered
        // there, not to this activity.
        mRemoteReceiver = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(mRemoteReceiver);
    }

    private void parseIntent() {
        if (getIntent().hasExtra("com.lanterel.music.notification")) {
            // A notification that carries this extra opens the playing screen directly.
            showPlayingFragment();
            // Replacing the intent with an empty one stops a later parseIntent call from reopening
            // the playing screen for the same notification.
            setIntent(new Intent());
        }
    }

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
        // The base class handles the new track first; the local list then refreshes its playing
        // marker.
        super.onChange(music);
        mMyMusicFragment.onItemPlay();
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
        if (timerItem == null) {
            // The timer item is looked up once and cached for later ticks.
            timerItem = navigationView.getMenu().findItem(R.id.action_timer);
        }
        String title = getString(R.string.menu_timer);
        // When remain is 0 the plain title is restored; otherwise the title plus an (mm:ss)
        // pattern and the remaining value go to SystemUtils.formatTime.
        timerItem.setTitle(remain == 0 ? title : SystemUtils.formatTime(title + "(mm:ss)", remain));
        super.onTimer(remain);
    }

    @Override
    public void onMusicListUpdate() {
        super.onMusicListUpdate();

    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; the switch below only adds this screen's views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.et_search:
            case R.id.ib_toolbar_right:
            case R.id.search_jump:
                // The search field, the toolbar's right button and the search bar all lead to the
                // same search screen.
                startActivity(new Intent(MusicActivity.this, SearchMusicActivity.class));
                break;
            case R.id.tv_local_music:
                mViewPager.setCurrentItem(1);

                break;
            case R.id.tv_online_music:
                mViewPager.setCurrentItem(0);

                break;
            case R.id.ib_toolbar_left:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        drawerLayout.closeDrawers();

        // The item is unchecked 500 ms later on mHandler, so no drawer entry stays checked the
        // next time the drawer opens.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                item.setChecked(false);
            }
        }, 500);
        // The executor decides what the item does, and its result tells the NavigationView whether
        // to treat the item as selected.
        return NaviMenuExecutor.onNavigationItemSelected(item, this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 is the online page, so the online tab is marked selected; any other index counts
        // as the local page.
        if (position == 0) {
            tvLocalMusic.setSelected(false);
            tvOnlineMusic.setSelected(true);
        } else {
            tvLocalMusic.setSelected(true);
            tvOnlineMusic.setSelected(false);
            // The local list reloads its downloads each time its page is selected, so files added
            // while on the other page show up.
            mMyMusicFragment.reloadDownloads();

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }



    @Override
    public void onPlay(Music music) {
        super.onPlay(music);
    }

    /**
     * Time of the last back press that showed the quit toast; 0 means none has happened yet.
     */
    private long lastBackPressDate;

    @Override
    public void onBackPressed() {
        // Back first closes the playing fragment; only when it is hidden does back move on to the
        // drawer and the exit check.
        if (isPlayFragmentShow()) {
            hidePlayingFragment();
        } else if (!super.isPlayFragmentShow()) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
            } else if (!isPlayFragmentShow()) {
                // The first press only records the time and warns that another press will leave.
                if (lastBackPressDate == 0) {
                    lastBackPressDate = System.currentTimeMillis();
                    Toast.makeText(MusicActivity.this, R.string.toast_quit_waring,
                            Toast.LENGTH_LONG).show();
                } else {
                    long currentPressDate = System.currentTimeMillis();
                    // A press more than 2000 ms after the recorded one starts a new window, e.g.
                    // presses at 10000 and 13000 ms warn again, while presses at 10000 and 11500
                    // ms (1500 apart) move the task back.
                    if (currentPressDate - lastBackPressDate > 2000) {
                        Toast.makeText(MusicActivity.this, R.string.toast_quit_waring,
                                Toast.LENGTH_LONG).show();
                        lastBackPressDate = currentPressDate;
                    } else {
                        // The task goes to the background instead of finishing, so the activity
                        // and the play service stay alive.
                        moveTaskToBack(false);
                    }
                }
            }

        }
    }

    /**
     * Nothing is written to outState and super is not called, so the framework does not save this
     * activity's view or fragment state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if registerReceiver ran, which happens only in onCreate's service-alive
        // branch.
        if (mRemoteReceiver != null) {
            mAudioManager.unregisterMediaButtonEventReceiver(mRemoteReceiver);
        }
        super.onDestroy();
    }

    private void checkUpdate() {
        BmobQuery<Version> query = new BmobQuery<Version>();
        // Sorting by version_code in descending order puts the newest published version first, so
        // only list.get(0) needs checking.
        query.order("-version_code");
        query.findObjects(new FindListener<Version>() {
            @Override
            public void done(final List<Version> list, BmobException e) {
                if (e == null && list != null && list.size() > 0) {
                    final Version version = list.get(0);
                    int localCode = SystemUtils.getVersionCode(MusicActivity.this);
                    // A dialog appears only when the server code is higher, e.g. server 12 against
                    // installed 10; an equal or lower code shows nothing.
                    if (version.getVersion_code() > localCode) {
                        final UpdateDialog dialog = UpdateDialog.newInstance(version.is_force(), version
                                .getVersion_desc());
                        dialog.show(getSupportFragmentManager(), "update");
                        dialog.setDismissCallback(new UpdateDialog.DismissCallback() {
                            @Override
                            public void dismissDialog() {
                                dialog.dismiss();
                                // For a forced update, dismissing the dialog also closes the
                                // activity.
                                if (version.is_force()) {
                                    MusicActivity.this.finish();
                                }
                            }

                            @Override
                            public void nextDialog() {
                                // Opens the store listing for the package name stored on the
                                // version record.
                                Uri uri = Uri.parse("market://details?id=" + version.getPageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    Toast.makeText(MusicActivity.this, R.string.toast_jump_failed, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private void downApk(BmobFile apkFile) {
        String savePath = FileUtils.getApkDir();
        final File saveFile = new File(savePath, apkFile.getFilename());
        // An APK with the same file name already in the APK folder is installed directly without
        // downloading it again.
        if (saveFile.exists()) {
            Intent install = new Intent();
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setAction(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android" +
                    ".package-archive");
            startActivity(install);
        } else {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle(getString(R.string.dialog_downloading_title));
            // The bar runs from 0 to 100, and onProgress feeds it the percentage reported by the
            // download.
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();
            apkFile.download(saveFile, new DownloadFileListener() {
                @Override
                public void done(String s, BmobException e) {
                    // The dialog closes whether or not the download succeeded; install starts only
                    // if the file now exists, so a failed download ends with no further message.
                    dialog.dismiss();
                    if (saveFile.exists()) {
                        Intent install = new Intent();
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.setAction(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android" +
                                ".package-archive");
                        startActivity(install);
                    }
                }

                @Override
                public void onProgress(Integer integer, long l) {
                    dialog.setProgress(integer);
                }
            });
        }
    }

    @Override
    public void onItemClick(OnlineMusic data, int position) {

    }

    @Override
    public void onSubItemClick(OnlineMusic data, int position, int resId) {

    }




    private void getMusic(final int offset) {
        // The second entry of the online list-type array picks which song list is requested.
        final String[] types = getResources().getStringArray(R.array.online_music_list_type);
        Log.d("getMusic", "getMusic: "+types[1]);
        // Asks for MUSIC_LIST_SIZE (5) songs starting at offset; the callback runs with offset as
        // captured at call time.
        HttpClient.getSongListInfo(types[1], MUSIC_LIST_SIZE, offset, new HttpCallback<OnlineMusicList>() {
            @Override
            public void onSuccess(OnlineMusicList response) {
                // A null response for the first page (offset 0) is ignored silently; for later
                // pages it falls through and turns off loading.
                if ((offset != 0) || (response != null)) {
                    if(offset == 0){
                        Log.d("mOffset", String.valueOf(mOffset));
                    }
                    if ((response == null) || (response.getSong_list() == null) || (response.getSong_list().size() == 0)) {
                        // An empty or missing song list is read as the end of the data, so the
                        // list view stops asking for more.
                        lvOnlineMusic.setEnableLoad(false);
                    } else {
                        Log.d("mOffset", String.valueOf(mOffset));
                        // Each returned song is appended, so earlier pages stay in mMusicList and
                        // the adapter is refreshed once after the loop.
                        for (int i = 0; i < response.getSong_list().size(); ++i) {
                            mMusicList.add(response.getSong_list().get(i));
                            Log.d("mMusicList", "onSuccess: " + mMusicList.size());
                        }
                        homeAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                // Runtime exceptions are only logged, and other failures show a toast only for
                // later pages, so the first load never shows one.
                if (e instanceof RuntimeException) {
                    Log.d("mMusicList", "onFail: " + mMusicList.size());
                } else {
                    if (offset != 0) {
                        ToastUtils.show(R.string.load_fail);
                    }
                }
            }
        });
    }

    /**
     * The online fragment is page 0 and the local one page 1. The online tab starts out selected.
     */
    public void setupTopView(){
        mMyMusicFragment = new LocalMusicFragment();
        onlineMusicFragment = new OnlineMusicFragment();
        // The order of addFragment calls sets the page indices that onClick, localMusic and
        // onPageSelected rely on.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(onlineMusicFragment);
        adapter.addFragment(mMyMusicFragment);
        mViewPager.setAdapter(adapter);
        tvOnlineMusic.setSelected(true);
    }

    public void CheckNetwork() {
        // Asks NetworkUtils whether a network is available for this context and keeps the answer
        // in a local variable.
        boolean connect = NetworkUtils.isNetworkAvailable(this);
    }

}
