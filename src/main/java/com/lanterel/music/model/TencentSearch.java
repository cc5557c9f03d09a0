/*
 * Represents one song from a QQ Music search result. It can also be built from an existing Music,
 * so both sources end up in the same shape, with a singer list of one entry.
 */
package com.lanterel.music.model;

import java.util.ArrayList;
import java.util.List;

/**
 * QQ 音乐搜索结果中的一首（data.song.list 的一项）。
 */
public class TencentSearch {
    private String songmid;
    private String songname;
    private String albummid;
    private String albumname;
    private List<Singer> singer;

    /**
     * Copies the song mid, title, album mid and album name from music. The single artist string is
     * wrapped into one Singer, because a Music carries only one artist name.
     */
    public static TencentSearch getInstance(Music music) {
        TencentSearch song = new TencentSearch();
        song.songmid = music.getSongmid();
        song.songname = music.getTitle();
        song.albummid = music.getAlbummid();
        song.albumname = music.getAlbum();
        song.singer = new ArrayList<>();
        Singer singer = new Singer();
        singer.name = music.getArtist();
        song.singer.add(singer);
        return song;
    }

    public String getSongmid() { return songmid; }
    public String getSongname() { return songname; }
    public String getAlbummid() { return albummid; }
    public String getAlbumname() { return albumname; }
    public List<Singer> getSinger() { return singer; }

    /**
     * One artist of a search result; only the name is kept.
     */
    public static class Singer {
        private String name;

        public String getName() { return name; }
    }
}
