package com.lanterel.music.model;

/**
 * 音悦台的一支 MV。
 */
public class YinYueMV {
    private int videoId;
    private String title;
    private String artistName;
    private String description;
    private String posterPic;
    private int duration;

    public int getVideoId() { return videoId; }
    public String getTitle() { return title; }
    public String getArtistName() { return artistName; }
    public String getDescription() { return description; }
    public String getPosterPic() { return posterPic; }
    public int getDuration() { return duration; }
}
