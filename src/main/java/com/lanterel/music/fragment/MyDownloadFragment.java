/*
 * Lists the mp3 files in the music directory, newest first, and plays the list from the tapped
 * row. Each reload clears the adapter and rebuilds it from the folder, parsing the artist and
 * title out of each file name.
 */
package com.lanterel.music.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanterel.music.R;
import com.lanterel.music.adapter.MusicAdapter;
import com.lanterel.music.model.Music;
import com.lanterel.music.utils.FileUtils;
import com.lanterel.music.utils.binding.Bind;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 我的下载：下载目录中的歌曲（文件名“歌手 - 标题.mp3”），新下载的在前，点击播放。
 */
public class MyDownloadFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    @Bind(R.id.lv_song_list)
    private ListView lvSongList;
    private final MusicAdapter mAdapter = new MusicAdapter();

    @Override
    protected void init() {
        lvSongList.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        lvSongList.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    /**
     * Reads the folder again, so downloads finished meanwhile show up: on every resume and whenever
     * LocalMusicFragment shows this list. Dropped while detached.
     */
    public void reload() {
        if (isAdded()) {
            mAdapter.clear();
            mAdapter.addPage(loadDownloads());
        }
    }

    private List<Music> loadDownloads() {
        // listFiles returns null when the directory is missing or unreadable, and that case is
        // returned below as an empty list.
        File[] files = new File(FileUtils.getMusicDir()).listFiles();
        List<Music> musics = new ArrayList<>();
        if (files == null) {
            return musics;
        }
        // Files are sorted by modification time, descending, so a file written later comes first.
        Arrays.sort(files, Collections.reverseOrder(Comparator.comparingLong(File::lastModified)));
        for (File file : files) {
            String name = file.getName();
            // Skips directories and any name not ending in .mp3; the check ignores case, so .MP3
            // counts too.
            if (!file.isFile() || !name.toLowerCase().endsWith(".mp3")) {
                continue;
            }
            // Drops the four characters of ".mp3".
            name = name.substring(0, name.length() - 4);
            // For example, "Artist - Song" splits at 6 into artist "Artist" and title "Song". A
            // name with no separator, or one that starts with it (split 0), keeps the whole name
            // as the title with the unknown-artist label.
            int split = name.indexOf(" - ");
            Music music = new Music();
            music.setType(Music.Type.LOCAL);
            music.setPath(file.getAbsolutePath());
            music.setArtist(split > 0 ? name.substring(0, split) : getString(R.string.unknown_artist));
            music.setTitle(split > 0 ? name.substring(split + 3) : name);
            musics.add(music);
        }
        return musics;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions match the adapter data order because this list has no header.
        playMusicList(mAdapter.getData(), position);
    }
}
