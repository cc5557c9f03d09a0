/*
 * Read-only item that Gson fills from an artistSongList entry; song_id stays text, the form
 * getMusicDownloadInfo takes.
 */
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
    private String pic_small;

    public String getSong_id() { return song_id; }
    public String getTitle() { return title; }
    public String getAuthor() { return author; }
    public String getPic_small() { return pic_small; }
}
