/*
 * Gson binds the whole baidu.ting.song.play response here; either nested object stays null when
 * its key is absent from the response.
 */
package com.lanterel.music.model;

/**
 * 百度歌曲链接应答：bitrate.file_link 是文件地址，songinfo 是歌曲信息。
 */
public class DownloadInfo {
    private SongInfo songinfo;
    private Bitrate bitrate;

    public SongInfo getSonginfo() { return songinfo; }
    public Bitrate getBitrate() { return bitrate; }

    public static class SongInfo {
        private String title;
        private String author;
        private String pic_radio;

        public String getTitle() { return title; }
        public String getAuthor() { return author; }
        public String getPic_radio() { return pic_radio; }
    }

    /**
     * Only file_link is mapped; Gson ignores the other keys inside bitrate.
     */
    public static class Bitrate {
        private String file_link;

        public String getFile_link() { return file_link; }
    }
}
