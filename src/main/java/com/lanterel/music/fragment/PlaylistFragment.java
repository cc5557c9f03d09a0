/*
 * Loads one chart, the type at index 1 of online_music_list_type, page by page into an
 * auto-loading list. A header shows the chart's name, date, comment and cover. onLoad requests the
 * page at mOffset and advances the offset only after a non-empty page, so the first response
 * decides between the failure view and the list. A tap converts every loaded chart song to a Music
 * and plays them; the more menu offers ringtone, add to song list and download for one song.
 */
package com.lanterel.music.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanterel.music.adapter.BaseListAdapter;
import com.lanterel.music.adapter.OnMoreClickListener;
import com.lanterel.music.application.MusicApplication;
import com.lanterel.music.dialog.CustomAlertDialog;
import com.lanterel.music.enums.LoadStateEnum;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.listener.CheckNetListener;
import com.lanterel.music.model.Music;
import com.lanterel.music.model.MusicBySl;
import com.lanterel.music.model.OnlineMusic;
import com.lanterel.music.model.OnlineMusicList;
import com.lanterel.music.utils.FileUtils;
import com.lanterel.music.utils.ImageUtils;
import com.lanterel.music.utils.NetworkUtils;
import com.lanterel.music.utils.ScreenUtils;
import com.lanterel.music.utils.ToastUtils;
import com.lanterel.music.utils.ViewUtils;
import com.lanterel.music.utils.binding.Bind;
import com.lanterel.music.utils.player.PlayerUtils;
import com.lanterel.music.widget.AutoLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 榜单：online_music_list_type 第二项的歌曲，一页页加载，顶部是榜单信息；点击播放已加载的歌曲，
 * “更多”可设铃声、加入歌单、下载。
 */
public class PlaylistFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AutoLoadListView.OnLoadListener, OnMoreClickListener {
    /**
     * Page size; each non-empty page advances mOffset by this amount, so requests go 0, 20, 40.
     */
    private static final int MUSIC_LIST_SIZE = 20;

    @Bind(R.id.lv_song_list)
    private AutoLoadListView lvSongList;
    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;
    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;
    private View vHeader;
    private String mType;
    /**
     * Offset of the next page; 0 until the first page has arrived.
     */
    private int mOffset = 0;
    private final BaseListAdapter<OnlineMusic> mAdapter = new BaseListAdapter<OnlineMusic>() {
        @Override
        protected void bindView(View view, OnlineMusic item, int position) {
            bindSong(view, item.getTitle(), item.getArtist_name(), position);
        }
    };

    @Override
    protected void init() {
        // Index 1 is fixed, so the resource array needs at least two entries or an
        // ArrayIndexOutOfBoundsException is thrown here.
        mType = getResources().getStringArray(R.array.online_music_list_type)[1];
        vHeader = LayoutInflater.from(getActivity()).inflate(R.layout.activity_online_music_list_header, null);
        // A 150 dp tall header; it uses AbsListView.LayoutParams because it lives inside the list.
        vHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                ScreenUtils.dp2px(150.0F)));
        // The header is added as not selectable, but it still counts in the positions passed to
        // onItemClick.
        lvSongList.addHeaderView(vHeader, null, false);
        lvSongList.setAdapter(mAdapter);
        // The loading view stays up until the first page decides between the list and the failure
        // view.
        ViewUtils.changeViewState(lvSongList, llLoading, llLoadFail, LoadStateEnum.LOADING);
        // Requests the first page at offset 0; later pages are requested through the list's own
        // load callback.
        onLoad();
    }

    @Override
    protected void setListener() {
        lvSongList.setOnItemClickListener(this);
        lvSongList.setOnLoadListener(this);
        mAdapter.setOnMoreClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_playlist;
    }

    /**
     * Asks the page at mOffset. The first page also fills the header; a null first page shows the
     * failure view, an empty later page ends the paging.
     */
    @Override
    public void onLoad() {
        HttpClient.getSongListInfo(mType, MUSIC_LIST_SIZE, mOffset, new HttpCallback<OnlineMusicList>() {
            @Override
            public void onSuccess(OnlineMusicList response) {
                // The response can arrive after the fragment is detached, and then views and
                // resources must not be touched.
                if (!isAdded()) {
                    return;
                }
                // Ends the list's loading state on every outcome, before any early return.
                lvSongList.onLoadComplete();
                // Only the first page switches views and fills the header.
                if (mOffset == 0) {
                    if (response == null) {
                        ViewUtils.changeViewState(lvSongList, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                        return;
                    }
                    ViewUtils.changeViewState(lvSongList, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                    initHeader(response);
                }
                // An empty page marks the end, and disabling loading stops further requests. A
                // null later page is handled the same way, not as a failure.
                if (response == null || response.getSong_list() == null || response.getSong_list().isEmpty()) {
                    lvSongList.setEnableLoad(false);
                    return;
                }
                // The offset grows by the page size, not by the count received; for example, a
                // short page of 7 still moves it from 20 to 40.
                mOffset += MUSIC_LIST_SIZE;
                mAdapter.addPage(response.getSong_list());
            }

            @Override
            public void onFail(Exception e) {
                if (!isAdded()) {
                    return;
                }
                lvSongList.onLoadComplete();
                // A failed first page shows the failure view. A failed later page only shows a
                // toast and keeps mOffset, so the next load asks for the same page.
                if (mOffset == 0) {
                    ViewUtils.changeViewState(lvSongList, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                } else {
                    ToastUtils.show(R.string.load_fail);
                }
            }
        });
    }

    /**
     * Fills the header as ArtistLisTypeActivity.initHeader does: name, update date, comment, the
     * cover and its blur behind.
     */
    private void initHeader(OnlineMusicList list) {
        final ImageView ivHeaderBg = (ImageView) vHeader.findViewById(R.id.iv_header_bg);
        final ImageView ivCover = (ImageView) vHeader.findViewById(R.id.iv_cover);
        TextView tvTitle = (TextView) vHeader.findViewById(R.id.tv_title);
        TextView tvUpdateDate = (TextView) vHeader.findViewById(R.id.tv_update_date);
        TextView tvComment = (TextView) vHeader.findViewById(R.id.tv_comment);
        // Without billboard data, the header keeps its inflated content.
        if (list.getBillboard() == null) {
            return;
        }
        tvTitle.setText(list.getBillboard().getName());
        tvUpdateDate.setText(getString(R.string.recent_update, list.getBillboard().getUpdate_date()));
        tvComment.setText(list.getBillboard().getComment());
        // Loaded through the application context, so the request is not tied to this fragment; the
        // bitmap is scaled to 200x200 before use.
        Glide.with(MusicApplication.CONTEXT)
                .asBitmap()
                .load(list.getBillboard().getPic_s640())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_cover)
                        .error(R.drawable.default_cover)
                        .override(200, 200))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ivCover.setImageBitmap(resource);
                        // The same bitmap feeds the cover and a blurred copy used as the header
                        // background.
                        ivHeaderBg.setImageBitmap(ImageUtils.blur(resource));
                    }
                });
    }

    /**
     * A chart song as a Baidu song (PlayerUtils and the service find its link by song id).
     */
    private Music toMusic(OnlineMusic song) {
        MusicBySl musicBySl = new MusicBySl();
        musicBySl.setTitle(song.getTitle());
        musicBySl.setAuthor(song.getArtist_name());
        musicBySl.setSong_id(song.getSong_id());
        // Music.castTo maps the MusicBySl fields, and the cover path is then taken from the
        // chart's large picture.
        Music music = Music.castTo(musicBySl);
        music.setCoverPath(song.getPic_big());
        return music;
    }

    /**
     * Plays every loaded song from the tapped one; positions count the header.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include the header; with one header, the first song is at position 1,
        // which is index 0.
        final int index = position - lvSongList.getHeaderViewsCount();
        // Ignores header taps and any position beyond the loaded songs.
        if (index < 0 || index >= mAdapter.getCount()) {
            return;
        }
        // Playback starts only if checkWifiAndMobile calls next.
        NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
            @Override
            public void next() {
                // The conversion happens inside next, so the list covers the songs loaded by the
                // time the check passes.
                List<Music> musicList = new ArrayList<>();
                for (OnlineMusic song : mAdapter.getData()) {
                    musicList.add(toMusic(song));
                }
                playMusicList(musicList, index);
            }
        });
    }

    /**
     * search_music_dialog order: 0 ringtone, 1 add to song list, 2 download (absent once the file
     * is downloaded).
     */
    @Override
    public void onMoreClick(int position) {
        final Music music = toMusic(mAdapter.getItem(position));
        // Checks the exact path a download would write to; if that file exists, the menu without
        // the download row is used.
        File file = new File(FileUtils.getMusicDir() + FileUtils.getMp3FileName(music.getArtist(), music.getTitle()));
        CustomAlertDialog.show(getActivity(), music.getTitle(),
                file.exists() ? R.array.search_music_dialog_no_download : R.array.search_music_dialog,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any other index does nothing.
                        switch (which) {
                            case 0:
                                PlayerUtils.setRingtone(getActivity(), music);
                                break;
                            case 1:
                                addToSongList(music);
                                break;
                            case 2:
                                PlayerUtils.download(getActivity(), music);
                                break;
                        }
                    }
                });
    }
}
