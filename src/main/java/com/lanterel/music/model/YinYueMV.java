/*
 * One music video entry: a numeric video id, a title and a poster picture address.
 */
package com.lanterel.music.model;

/**
 * 音悦台的一支 MV。
 */
public class YinYueMV {
    private int videoId;
    private String title;
    private String posterPic;

    public int getVideoId() { return videoId; }
    public String getTitle() { return title; }
    public String getPosterPic() { return posterPic; }
}
