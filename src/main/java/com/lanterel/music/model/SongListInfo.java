package com.lanterel.music.model;

import java.util.List;

/**
 * 歌单详情：歌单信息和其中的歌曲（content）。
 */
public class SongListInfo {
    private String listid;
    private String title;
    private String pic_300;
    private String tag;
    private List<MusicBySl> content;

    public String getListid() { return listid; }
    public String getTitle() { return title; }
    public String getPic_300() { return pic_300; }
    public String getTag() { return tag; }
    public List<MusicBySl> getContent() { return content; }
}
