package com.lanterel.music.model;

/**
 * 榜单中的一首歌（百度 song_list 的一项）。
 */
public class OnlineMusic {
    private String song_id;
    private String title;
    private String artist_name;
    private String author;
    private String album_title;
    private String pic_big;
    private String pic_small;
    private String ting_uid;

    public String getSong_id() { return song_id; }
    public String getTitle() { return title; }
    public String getArtist_name() { return artist_name; }
    public String getAuthor() { return author; }
    public String getAlbum_title() { return album_title; }
    public String getPic_big() { return pic_big; }
    public String getPic_small() { return pic_small; }
    public String getTing_uid() { return ting_uid; }
}
