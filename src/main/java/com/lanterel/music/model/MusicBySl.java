/*
 * Flat record for a song inside a song list. Gson reads it from Baidu list responses, and
 * getInstance builds one from a Music for saving. getInstance and toList copy Music field by
 * field, so Music.castTo(MusicBySl) and Music.toList can rebuild the same songs. Fields absent
 * from a response stay null or 0, and the rebuild fills platform and type with defaults.
 */
package com.lanterel.music.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌单中的一首歌。在线歌单只给 title/author/song_id；存进“我的歌单”时还带着平台、songmid、路径等，
 * 以便 {@link Music#castTo(MusicBySl)} 还原出可播放的 Music。
 */
public class MusicBySl {
    /**
     * song_id is text here but an int in Music: getInstance writes it with String.valueOf, so
     * 877578 becomes "877578", and castTo parses it back.
     */
    private String song_id;
    private String title;
    private String author;
    private String album;
    /**
     * pic carries Music's coverPath under a different name.
     */
    private String pic;
    private Music.Type type;
    private Music.PLATFORM platform;
    private String songmid;
    private String albummid;
    private String path;
    /**
     * duration keeps Music's milliseconds unchanged in both directions.
     */
    private long duration;

    public static MusicBySl getInstance(Music music) {
        MusicBySl sl = new MusicBySl();
        sl.song_id = String.valueOf(music.getSong_id());
        sl.title = music.getTitle();
        sl.author = music.getArtist();
        sl.album = music.getAlbum();
        sl.pic = music.getCoverPath();
        sl.type = music.getType();
        sl.platform = music.getPlatform();
        sl.songmid = music.getSongmid();
        sl.albummid = music.getAlbummid();
        sl.path = music.getPath();
        sl.duration = music.getDuration();
        return sl;
    }

    /**
     * A null input gives an empty list; otherwise each element is copied through getInstance in
     * order.
     */
    public static List<MusicBySl> toList(List<Music> list) {
        List<MusicBySl> result = new ArrayList<>();
        if (list != null) {
            for (Music music : list) {
                result.add(getInstance(music));
            }
        }
        return result;
    }

    public String getSong_id() { return song_id; }
    public void setSong_id(String song_id) { this.song_id = song_id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getAlbum() { return album; }
    public String getPic() { return pic; }
    public Music.Type getType() { return type; }
    public Music.PLATFORM getPlatform() { return platform; }
    public String getSongmid() { return songmid; }
    public String getAlbummid() { return albummid; }
    public String getPath() { return path; }
    public long getDuration() { return duration; }
}
