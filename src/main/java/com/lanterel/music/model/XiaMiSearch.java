/*
 * One song from a Xiami search result as parsed data: song id, song name, album id and artist
 * name, exposed through getters with no setters.
 */
package com.lanterel.music.model;

/**
 * 虾米搜索结果中的一首（data.songs 的一项），song_id 同时是网易外链的 id。
 */
public class XiaMiSearch {
    private String song_id;
    private String song_name;
    private String album_id;
    private String artist_name;

    public String getSong_id() { return song_id; }
    public String getSong_name() { return song_name; }
    public String getAlbum_id() { return album_id; }
    public String getArtist_name() { return artist_name; }
}
