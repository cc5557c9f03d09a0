package com.lanterel.music.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一位歌手，也是歌手歌曲应答（artistSongList，havemore）。
 */
public class ArtistListInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ting_uid;
    private String artist_id;
    private String name;
    private String country;
    private String avatar_middle;
    private String avatar_big;
    private int songs_total;
    private int havemore;
    private List<ArtistSongList> artistSongList;

    public String getTing_uid() { return ting_uid; }
    public String getArtist_id() { return artist_id; }
    public String getName() { return name; }
    public String getCountry() { return country; }
    public String getAvatar_middle() { return avatar_middle; }
    public String getAvatar_big() { return avatar_big; }
    public int getSongs_total() { return songs_total; }
    public int getHavemore() { return havemore; }
    public List<ArtistSongList> getArtistSongList() { return artistSongList; }
}
