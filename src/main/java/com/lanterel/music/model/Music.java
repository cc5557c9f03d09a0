/*
 * Central song model that every source is converted into through the castTo overloads. Each
 * overload starts from online() and then copies whatever id, album, path and cover fields its
 * source carries. MusicBySl.getInstance and castTo(MusicBySl) form a round trip for saving and
 * restoring songs, and toList applies that round trip to whole lists. The ONLINE and BAIDU
 * defaults hold whenever a source does not set type or platform.
 */
package com.lanterel.music.model;

import com.google.gson.annotations.SerializedName;
import com.loveplusplus.update.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲：本地（LOCAL，path 为文件路径）或在线（ONLINE）。在线歌曲按 platform 取链接：
 * BAIDU 用 song_id 查 getMusicDownloadInfo，QQ 由 songmid 拼流地址，KUGOU/NETEASE 的 path 即可播放。
 */
public class Music implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Type {LOCAL, ONLINE}

    public enum PLATFORM {BAIDU, QQ, KUGOU, NETEASE}

    /**
     * These defaults apply to a plain new Music() and to Gson, which calls the implicit
     * no-argument constructor. A record without type or playform therefore reads as an online
     * Baidu song.
     */
    private Type type = Type.ONLINE;
    /** 以 playform 为名存在“我的歌单”里。 */
    @SerializedName("playform")
    private PLATFORM platform = PLATFORM.BAIDU;
    /**
     * song_id is an int; parseId turns any missing or non-numeric id into 0, so 0 means there is
     * no usable Baidu id.
     */
    private int song_id;
    private String songmid;
    private String albummid;
    private String title;
    private String artist;
    private String album;
    private String coverPath;
    private long duration;
    private String path;

    /** QQ 音乐的流地址。 */
    public static String qqStreamUrl(String songmid) {
        // songmid is inserted without URL encoding between a fixed prefix and the .m4a suffix, and
        // the rest of the query comes from Constants plus fixed parameters.
        return "http://dl.stream.qqmusic.qq.com/C100" + songmid + ".m4a?vkey=" + Constants.TENCENT_VKEY
                + "&guid=5150825362&fromtag=1";
    }

    /**
     * Shared starting point for every castTo overload: it sets type ONLINE plus the given
     * platform, title and artist, and callers set the rest.
     */
    private static Music online(PLATFORM platform, String title, String artist) {
        Music music = new Music();
        music.setType(Type.ONLINE);
        music.setPlatform(platform);
        music.setTitle(title);
        music.setArtist(artist);
        return music;
    }

    /**
     * Returns 0 instead of throwing for null, empty or non-numeric ids. For example, "123" gives
     * 123 and "abc" gives 0, and "2147483648", which is above Integer.MAX_VALUE, also gives 0.
     */
    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (Exception e) {
            return 0;
        }
    }

    /** 歌单里的一首（MusicBySl 带着平台、id 和路径），还原为可播放的 Music。 */
    public static Music castTo(MusicBySl sl) {
        // A saved entry without a platform counts as Baidu, matching the field default.
        Music music = online(sl.getPlatform() == null ? PLATFORM.BAIDU : sl.getPlatform(), sl.getTitle(), sl.getAuthor());
        // Overrides the ONLINE set by online() only when the entry recorded a type, so entries
        // without one stay online while saved LOCAL songs keep LOCAL.
        if (sl.getType() != null) {
            music.setType(sl.getType());
        }
        // Round trip with MusicBySl.getInstance: song_id 0 is stored as "0" and parsed back to 0.
        music.setSong_id(parseId(sl.getSong_id()));
        music.setSongmid(sl.getSongmid());
        music.setAlbummid(sl.getAlbummid());
        music.setAlbum(sl.getAlbum());
        music.setPath(sl.getPath());
        // The saved entry's pic field holds the cover path.
        music.setCoverPath(sl.getPic());
        music.setDuration(sl.getDuration());
        return music;
    }

    /**
     * A Baidu search result carries a song_id for a later link lookup and leaves path and duration
     * unset.
     */
    public static Music castTo(SearchMusic.Song song) {
        Music music = online(PLATFORM.BAIDU, song.getSongname(), song.getArtistname());
        music.setSong_id(parseId(song.getSongid()));
        music.setAlbum(song.getAlbumname());
        music.setCoverPath(song.getSongPic());
        return music;
    }

    public static Music castTo(TencentSearch song) {
        // Takes the first listed singer only; a null or empty singer list gives an empty artist
        // rather than failing.
        String artist = song.getSinger() == null || song.getSinger().isEmpty() ? "" : song.getSinger().get(0).getName();
        Music music = online(PLATFORM.QQ, song.getSongname(), artist);
        music.setSongmid(song.getSongmid());
        music.setAlbummid(song.getAlbummid());
        music.setAlbum(song.getAlbumname());
        // The path is built right away from songmid, so a QQ result needs no further request
        // before playing.
        music.setPath(qqStreamUrl(song.getSongmid()));
        return music;
    }

    public static Music castTo(KuGouSearch song) {
        Music music = online(PLATFORM.KUGOU, song.getSongName(), song.getSingerName());
        music.setSongmid(song.getHash());
        music.setAlbum(song.getAlbumName());
        music.setPath(song.getUrl());
        // KuGou gives seconds; multiplying by 1000L converts to milliseconds in long arithmetic,
        // so 245 becomes 245000.
        music.setDuration(song.getDuration() * 1000L);
        return music;
    }

    /**
     * Today's recommendations are Baidu songs, so like search results they carry only a song_id
     * and use pic_big as the cover, with no path.
     */
    public static Music castTo(TodayMusic song) {
        Music music = online(PLATFORM.BAIDU, song.getTitle(), song.getAuthor());
        music.setSong_id(parseId(song.getSong_id()));
        music.setAlbum(song.getAlbum_title());
        music.setCoverPath(song.getPic_big());
        return music;
    }

    /**
     * A null list gives an empty, modifiable list rather than null.
     */
    public static List<Music> toList(List<MusicBySl> list) {
        List<Music> musics = new ArrayList<>();
        if (list != null) {
            for (MusicBySl sl : list) {
                musics.add(castTo(sl));
            }
        }
        return musics;
    }

    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public PLATFORM getPlatform() { return platform; }
    public void setPlatform(PLATFORM platform) { this.platform = platform; }
    public int getSong_id() { return song_id; }
    public void setSong_id(int song_id) { this.song_id = song_id; }
    public String getSongmid() { return songmid; }
    public void setSongmid(String songmid) { this.songmid = songmid; }
    public String getAlbummid() { return albummid; }
    public void setAlbummid(String albummid) { this.albummid = albummid; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public String getAlbum() { return album; }
    public void setAlbum(String album) { this.album = album; }
    public String getCoverPath() { return coverPath; }
    public void setCoverPath(String coverPath) { this.coverPath = coverPath; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
}
