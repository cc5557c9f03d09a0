/*
 * Shows a paged list of artists for one category, received as the "artist_list_type" extra,
 * fetching 20 at a time from HttpClient.getArtistList filtered by that category's area and sex.
 * onCreate reads the category and calls onLoad, and the list calls onLoad again when it wants more
 * rows. Each non-empty page advances the shared offset and is appended to artistListInfos, which
 * backs the adapter. While offset is still 0 the loading and fail panels report the outcome; after
 * that a toast does. Tapping a row passes that artist's ArtistListInfo to ArtistHomeActivity once
 * a network check passes.
 */
package com.lanterel.music.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanterel.music.R;
import com.lanterel.music.adapter.ArtistListTypeAdapter;
import com.lanterel.music.application.MusicApplication;
import com.lanterel.music.enums.LoadStateEnum;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.listener.CheckNetListener;
import com.lanterel.music.model.ArtistList;
import com.lanterel.music.model.ArtistListInfo;
import com.lanterel.music.model.Music;
import com.lanterel.music.model.OnlineMusic;
import com.lanterel.music.model.OnlineMusicList;
import com.lanterel.music.model.SongListInfo;
import com.lanterel.music.service.OnPlayerEventListener;
import com.lanterel.music.utils.ImageUtils;
import com.lanterel.music.utils.NetworkUtils;
import com.lanterel.music.utils.ScreenUtils;
import com.lanterel.music.utils.ToastUtils;
import com.lanterel.music.utils.ViewUtils;
import com.lanterel.music.utils.binding.Bind;
import com.lanterel.music.widget.AutoLoadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌手
 */
public class ArtistLisTypeActivity extends BaseMusicActivity implements OnPlayerEventListener,
        AdapterView.OnItemClickListener, AutoLoadListView.OnLoadListener {
    /**
     * The loading panel, the fail panel and the list are switched as one group by
     * ViewUtils.changeViewState.
     */
    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;
    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;
    @Bind(R.id.lv_online_music_list)
    private AutoLoadListView lvOnlineMusic;

    private View vHeader;
    private ProgressDialog mProgressDialog;

    private OnlineMusicList mOnlineMusicList;
    private SongListInfo mListInfo;

    private List<OnlineMusic> mMusicList = new ArrayList<OnlineMusic>();
    /**
     * Page size of every request and the step offset moves by after a non-empty page.
     */
    private static final int ARTIST_LIST_SIZE = 20;
    /**
     * Position of the next artist to request. It stays 0 until the first non-empty page arrives,
     * so 0 means no rows have loaded yet.
     */
    private int offset = 0;

    /**
     * artistList keeps the latest response; mArtistList is the category from the intent that
     * supplies the title, area and sex.
     */
    private ArtistList artistList,mArtistList;

    private List<ArtistListInfo> artistListInfos = new ArrayList<>();

    /**
     * The adapter is given artistListInfos at construction, and getArtists shows new rows by
     * appending to that list and calling notifyDataSetChanged.
     */
    private ArtistListTypeAdapter mAdapter = new ArtistListTypeAdapter(artistListInfos);

    private static final int REQUEST_WRITE_SETTINGS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_artist_lis_type);
                // 当service开启了的时候才进行操作
                if (checkServiceAlive()) {
                // Expects the extra to be present, since its type, area and sex are read for the
                // title and for every request.
                mArtistList = (ArtistList) getIntent().getSerializableExtra("artist_list_type");
                setTitle(mArtistList.getType());
                setTitleColor(getResources().getColor(R.color.theme_black_tint));
                // mArtistList has to be assigned before this call because getArtists reads its
                // area and sex; the adapter and load listener are attached afterwards in init.
                onLoad();
                init();
    }
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Row taps go to onItemClick; paging is hooked up separately in init through
        // setOnLoadListener.
        lvOnlineMusic.setOnItemClickListener(this);
    }

    private void init() {
        // Inflated without a parent, so the layout root's size attributes are dropped; the
        // explicit 150 dp AbsListView params below take their place.
        vHeader = LayoutInflater.from(this).inflate(R.layout.activity_online_music_list_header, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                ScreenUtils.dp2px(150.0F));
        vHeader.setLayoutParams(params);
        lvOnlineMusic.setAdapter(mAdapter);
        lvOnlineMusic.setOnLoadListener(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        // Starts in the loading state, and the first answer to getArtists moves it to success or
        // fail.
        ViewUtils.changeViewState(lvOnlineMusic, llLoading, llLoadFail, LoadStateEnum.LOADING);
    }

    /**
     * Requests ARTIST_LIST_SIZE artists from mOffset. The callbacks test the field offset rather
     * than the argument, so each reply is judged against the current paging position.
     */
    private void getArtists(int mOffset) {
        HttpClient.getArtistList(ARTIST_LIST_SIZE, mOffset,mArtistList.getArea(),mArtistList.getSex(), new HttpCallback<ArtistList>() {
            @Override
            public void onSuccess(ArtistList response) {
                // Called on every reply so the list leaves its loading-more state and can ask
                // again.
                lvOnlineMusic.onLoadComplete();
                artistList = response;
                // A null first page means nothing can be shown, so the fail panel replaces the
                // list.
                if (offset == 0 && response == null) {
                    ViewUtils.changeViewState(lvOnlineMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                } else {
                    // A non-null first page reveals the list, even if it turns out to be empty.
                    if (offset == 0) {
                        ViewUtils.changeViewState(lvOnlineMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                    }
                    // A missing or empty page switches further loading off. A null reply to a
                    // later page also lands here.
                    if (response == null || response.getArtistList() == null || response.getArtistList().size() == 0) {
                        lvOnlineMusic.setEnableLoad(false);
                    } else {
                        // Example: with offset 20, a page of 20 artists gives 40 for the next
                        // onLoad. The step stays 20 even if fewer rows came back.
                        offset += ARTIST_LIST_SIZE;
                        // Index 0 exists here because the size check above rejected empty pages.
                        Log.d("ARTIST_LIST_SIZE", artistList.getArtistList().get(0).getName());
                        artistListInfos.addAll(response.getArtistList());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                lvOnlineMusic.onLoadComplete();
                // Only a failed first page brings up the fail panel. Later failures keep the
                // loaded rows and show a toast, and offset is left as it was, so the next load
                // asks for the same page.
                if (offset == 0) {
                    ViewUtils.changeViewState(lvOnlineMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                } else {
                    ToastUtils.show(R.string.load_fail);
                }
            }
        });
    }

    /**
     * Opens the artist page with the tapped ArtistListInfo under "artist_song_list". Position
     * indexes artistListInfos directly, which lines up only while the list has no header rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is disabled from onPreExecute until onPostExecute of this task, so taps in
        // between are ignored. The artist page opens only once this check lets it through.
        NetworkUtils.checkWifiAndMobile(ArtistLisTypeActivity.this, new CheckNetListener() {
            // Runs when the network check passes. The task is started and the artist page is
            // launched straight after it, without waiting for it to finish.
            @Override
            public void next() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        lvOnlineMusic.setEnabled(false);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        lvOnlineMusic.setEnabled(true);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }
                }.execute();
                Intent intent = new Intent(ArtistLisTypeActivity.this, ArtistHomeActivity.class);
                ArtistListInfo artistListInfo = artistListInfos.get(position);
                intent.putExtra("artist_song_list", artistListInfo);
                startActivity(intent);
            }
        });
    }

    /**
     * Fills the header from mOnlineMusicList's billboard: the name, update date and comment as
     * text, and the 640 picture as both cover and blurred background. vHeader must already be
     * inflated by init and mOnlineMusicList must be set.
     */
    private void initHeader() {
        ImageView ivHeaderBg = (ImageView) vHeader.findViewById(R.id.iv_header_bg);
        ImageView ivCover = (ImageView) vHeader.findViewById(R.id.iv_cover);
        TextView tvTitle = (TextView) vHeader.findViewById(R.id.tv_title);
        TextView tvUpdateDate = (TextView) vHeader.findViewById(R.id.tv_update_date);
        TextView tvComment = (TextView) vHeader.findViewById(R.id.tv_comment);

        tvTitle.setText(mOnlineMusicList.getBillboard().getName());
        tvUpdateDate.setText(getString(R.string.recent_update, mOnlineMusicList.getBillboard().getUpdate_date()));
        tvComment.setText(mOnlineMusicList.getBillboard().getComment());

        // Uses the application context, so the request follows the app's lifecycle rather than
        // this activity's. The bitmap is scaled to 200x200, and the default cover shows while
        // loading and on error.
        Glide.with(MusicApplication.CONTEXT)
                .asBitmap()
                .load(mOnlineMusicList.getBillboard().getPic_s640())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_cover)
                        .error(R.drawable.default_cover)
                        .override(200, 200))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ivCover.setImageBitmap(resource);
                        // The same bitmap is used twice: as is for the cover and through
                        // ImageUtils.blur for the background.
                        ivHeaderBg.setImageBitmap(ImageUtils.blur(resource));
                    }
                });
    }

    @Override
    public void onLoad() {
        getArtists(offset);
    }

    /**
     * This and the player callbacks below only forward to BaseMusicActivity.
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
        super.onBackPressed();
    }
}
