/*
 * One online song list as parsed data: list id, title, tag and a cover image address, read through
 * getters only.
 */
package com.lanterel.music.model;

/**
 * 一个在线歌单（封面、标题、标签）。
 */
public class SongList {
    private String listid;
    private String title;
    private String tag;
    private String pic_300;

    public String getListid() { return listid; }
    public String getTitle() { return title; }
    public String getTag() { return tag; }
    public String getPic_300() { return pic_300; }
}
