/*
 * Gson maps the snake_case JSON keys onto identically named fields, so renaming a field breaks
 * parsing. getArtistList yields a list of these, and getArtistSongList binds a whole response
 * here, filling artistSongList.
 */
package com.lanterel.music.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一位歌手，也是歌手歌曲应答（artistSongList）。
 */
public class ArtistListInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ting_uid;
    private String artist_id;
    private String name;
    private String avatar_middle;
    private int songs_total;
    private List<ArtistSongList> artistSongList;

    public String getTing_uid() { return ting_uid; }
    public String getArtist_id() { return artist_id; }
    public String getName() { return name; }
    public String getAvatar_middle() { return avatar_middle; }
    public int getSongs_total() { return songs_total; }
    public List<ArtistSongList> getArtistSongList() { return artistSongList; }
}
