/*
 * getSongListInfo binds its whole response here, since it passes no member path; billboard
 * describes the chart and song_list holds the requested page.
 */
package com.lanterel.music.model;

import java.util.List;

/**
 * 榜单应答：榜单信息 billboard 和一页歌曲 song_list。
 */
public class OnlineMusicList {
    private Billboard billboard;
    private List<OnlineMusic> song_list;

    public Billboard getBillboard() { return billboard; }
    public List<OnlineMusic> getSong_list() { return song_list; }

    public static class Billboard {
        private String name;
        private String comment;
        /**
         * update_date is kept as the raw string from the response and is not parsed.
         */
        private String update_date;
        private String pic_s640;

        public String getName() { return name; }
        public String getComment() { return comment; }
        public String getUpdate_date() { return update_date; }
        public String getPic_s640() { return pic_s640; }
    }
}
