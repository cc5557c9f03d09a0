/*
 * Gson fills this from KuGou search results, and getInstance builds one from a Music, so both
 * directions share this shape. Duration is in seconds here and in milliseconds in Music.
 */
package com.lanterel.music.model;

/**
 * 酷狗搜索结果中的一首（data.info 的一项），url 可直接播放和下载。
 */
public class KuGouSearch {
    private String hash;
    private String songName;
    private String singerName;
    private String albumName;
    private int duration;
    private String url;

    public static KuGouSearch getInstance(Music music) {
        KuGouSearch song = new KuGouSearch();
        song.hash = music.getSongmid();
        song.songName = music.getTitle();
        song.singerName = music.getArtist();
        song.albumName = music.getAlbum();
        // Converts milliseconds to whole seconds by truncation: 245900 ms becomes 245 s, and
        // Music.castTo(KuGouSearch) turns it back into 245000 ms.
        song.duration = (int) (music.getDuration() / 1000);
        song.url = music.getPath();
        return song;
    }

    public String getHash() { return hash; }
    public String getSongName() { return songName; }
    public String getSingerName() { return singerName; }
    public String getAlbumName() { return albumName; }
    public int getDuration() { return duration; }
    public String getUrl() { return url; }
}
