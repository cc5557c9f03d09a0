/*
 * A Bmob table row with text fields for the song and a BmobFile cover; only select can be changed
 * from code.
 */
package com.lanterel.music.model;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * Bmob 表 BmobMusic 的一行：一首歌和它的封面。select 只在列表里标记正在播放。
 */
public class BmobMusic extends BmobObject {
    private String title;
    private String artist_name;
    private String album_title;
    private BmobFile pic;
    /**
     * transient keeps the flag out of serialized forms that honour the modifier, so it lives only
     * in memory.
     */
    private transient boolean select;

    public String getTitle() { return title; }
    public String getArtist_name() { return artist_name; }
    public String getAlbum_title() { return album_title; }
    public BmobFile getPic() { return pic; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
