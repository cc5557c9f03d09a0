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
        private String song_id;
        private String title;
        private String author;
        private String album_title;
        private String pic_radio;
        private String pic_small;

        public String getSong_id() { return song_id; }
        public String getTitle() { return title; }
        public String getAuthor() { return author; }
        public String getAlbum_title() { return album_title; }
        public String getPic_radio() { return pic_radio; }
        public String getPic_small() { return pic_small; }
    }

    public static class Bitrate {
        private String file_link;
        private long file_size;
        private int file_duration;

        public String getFile_link() { return file_link; }
        public long getFile_size() { return file_size; }
        public int getFile_duration() { return file_duration; }
    }
}
