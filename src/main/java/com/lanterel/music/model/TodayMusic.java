/*
 * One song of the daily recommendation as parsed data: song id, title, author, album title and a
 * large picture address, all read-only.
 */
package com.lanterel.music.model;

/**
 * 今日推荐中的一首（百度歌曲）。
 */
public class TodayMusic {
    private String song_id;
    private String title;
    private String author;
    private String album_title;
    private String pic_big;

    public String getSong_id() { return song_id; }
    public String getTitle() { return title; }
    public String getAuthor() { return author; }
    public String getAlbum_title() { return album_title; }
    public String getPic_big() { return pic_big; }
}
