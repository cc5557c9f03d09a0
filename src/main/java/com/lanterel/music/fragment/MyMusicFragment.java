/*
 * Shows the songs found by MusicUtils.scanMusic and plays the list from the tapped row, marking
 * the row whose path matches the service's playing song. The scan runs on a plain worker thread.
 * Its result is posted to the main-thread handler, which replaces the adapter content and then
 * marks the playing row again.
 */
package com.lanterel.music.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanterel.music.R;
import com.lanterel.music.adapter.MusicAdapter;
import com.lanterel.music.model.Music;
import com.lanterel.music.service.PlayService;
import com.lanterel.music.utils.MusicUtils;
import com.lanterel.music.utils.binding.Bind;

import java.util.List;

/**
 * 本地音乐：设备上的歌曲（后台扫描 MediaStore），点击播放这些歌曲。
 */
public class MyMusicFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    @Bind(R.id.lv_song_list)
    private ListView lvSongList;
    private final MusicAdapter mAdapter = new MusicAdapter();

    @Override
    protected void init() {
        lvSongList.setAdapter(mAdapter);
        onMusicListUpdate();
    }

    @Override
    protected void setListener() {
        lvSongList.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_list;
    }

    /**
     * Scans the device again off the main thread and shows the result. Dropped while detached.
     */
    public void onMusicListUpdate() {
        if (getActivity() == null) {
            return;
        }
        // The application context is taken before the thread starts, so the scan is given the
        // application context rather than the activity.
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Music> musics = MusicUtils.scanMusic(context);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread through mHandler, since the adapter and its list
                        // view may only change there.
                        mAdapter.clear();
                        mAdapter.addPage(musics);
                        onItemPlay();
                    }
                });
            }
        }).start();
    }

    /**
     * Marks the row whose file is playing and scrolls to it.
     */
    public void onItemPlay() {
        PlayService service = getPlayService();
        Music playing = service != null ? service.getPlayingMusic() : null;
        // -1 means no row is marked; this also applies when the service is down or the playing
        // path matches no row.
        int position = -1;
        for (int i = 0; playing != null && i < mAdapter.getCount(); i++) {
            // Rows are matched by file path, and TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(playing.getPath(), mAdapter.getItem(i).getPath())) {
                position = i;
                break;
            }
        }
        mAdapter.setPlayingPosition(position);
        if (position >= 0 && lvSongList != null) {
            lvSongList.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The service receives the adapter's list, and the tapped row is then marked at once.
        playMusicList(mAdapter.getData(), position);
        onItemPlay();
    }
}
