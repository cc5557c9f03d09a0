/*
 * Three nested classes mirror the JSON nesting. Reaching the songs takes
 * getResult().getSongInfo().getSongList(), and any level can be null when its key is absent.
 */
package com.lanterel.music.model;

import java.util.List;

/**
 * 百度搜索的应答：result.songInfo.songList。
 */
public class SearchMusic {
    private Result result;

    public Result getResult() { return result; }

    public static class Result {
        private SongInfo songInfo;

        public SongInfo getSongInfo() { return songInfo; }
    }

    public static class SongInfo {
        private List<Song> songList;

        public List<Song> getSongList() { return songList; }
    }

    public static class Song {
        private String songid;
        private String songname;
        private String artistname;
        private String albumname;
        private String songPic;

        /**
         * Builds a search item from a Music, the inverse of Music.castTo(SearchMusic.Song).
         * song_id becomes text and coverPath becomes songPic, while platform, type, path and
         * duration are dropped.
         */
        public static Song getInstance(Music music) {
            Song song = new Song();
            song.songid = String.valueOf(music.getSong_id());
            song.songname = music.getTitle();
            song.artistname = music.getArtist();
            song.albumname = music.getAlbum();
            song.songPic = music.getCoverPath();
            return song;
        }

        public String getSongid() { return songid; }
        public String getSongname() { return songname; }
        public String getArtistname() { return artistname; }
        public String getAlbumname() { return albumname; }
        public String getSongPic() { return songPic; }
    }
}
