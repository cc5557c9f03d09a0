package com.lanterel.music.model;

import java.io.Serializable;

/**
 * 歌手的一首歌（百度歌曲）。
 */
public class ArtistSongList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String song_id;
    private String title;
    private String author;
    private String album_title;
    private String pic_small;
    private String pic_big;

    public String getSong_id() { return song_id; }
    public String getTitle() { return title; }
    public String getAuthor() { return author; }
    public String getAlbum_title() { return album_title; }
    public String getPic_small() { return pic_small; }
    public String getPic_big() { return pic_big; }
}
