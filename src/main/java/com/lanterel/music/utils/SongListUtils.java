/*
 * Stores named song lists as one ordered map from list name to songs, kept as JSON under a single
 * Preferences key. Every public method calls load for a fresh copy of the whole map and changes
 * that copy. When the map has changed, it writes all of it back through save, so no state lives in
 * memory between calls. The map is read back as a LinkedHashMap, which keeps lists in creation
 * order across the JSON round trip. Songs are matched through indexOf by title and artist, not by
 * Music.equals.
 */
package com.lanterel.music.utils;

import com.google.gson.reflect.TypeToken;
import com.lanterel.music.model.Music;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 我的歌单：歌单名（按创建顺序）到歌曲的映射，以 JSON 存在 Preferences 中。
 */
public class SongListUtils {
    /**
     * All lists share this one key; data saved under any other key is never read here.
     */
    private static final String KEY = "my_song_lists";

    /** 全部歌单名。 */
    public static List<String> getSongList() {
        return new ArrayList<>(load().keySet());
    }

    public static boolean isExists(String name) {
        return load().containsKey(name);
    }

    /** 新建空歌单，已存在时不变。 */
    public static void create(String name) {
        Map<String, List<Music>> lists = load();
        if (!lists.containsKey(name)) {
            lists.put(name, new ArrayList<Music>());
            save(lists);
        }
    }

    /** 改名并保留位置；新名为空或已被占用时不变。返回改后的歌单名。 */
    public static List<String> rename(String oldName, String newName) {
        Map<String, List<Music>> lists = load();
        if (lists.containsKey(oldName) && StringUtils.isNotBlank(newName) && !lists.containsKey(newName)) {
            // A LinkedHashMap key can't be renamed in place, so every entry is copied in order
            // with only the old key swapped: lists A, B, C with B renamed to X become A, X, C.
            Map<String, List<Music>> renamed = new LinkedHashMap<>();
            for (Map.Entry<String, List<Music>> entry : lists.entrySet()) {
                renamed.put(entry.getKey().equals(oldName) ? newName : entry.getKey(), entry.getValue());
            }
            lists = renamed;
            save(lists);
        }
        // When the rename is refused, these are the unchanged names and nothing is saved.
        return new ArrayList<>(lists.keySet());
    }

    /** 删除歌单，返回剩下的歌单名。 */
    public static List<String> delete(String name) {
        Map<String, List<Music>> lists = load();
        if (lists.remove(name) != null) {
            save(lists);
        }
        return new ArrayList<>(lists.keySet());
    }

    /** 把歌曲加到歌单末尾（歌单不存在时先建）；同名同歌手的歌不重复加入。 */
    public static void addMusicToSongList(String name, Music music) {
        Map<String, List<Music>> lists = load();
        List<Music> musics = lists.get(name);
        if (musics == null) {
            musics = new ArrayList<>();
            lists.put(name, musics);
        }
        if (indexOf(musics, music) < 0) {
            musics.add(music);
        }
        // The whole map is saved even when the song was already present and nothing was added.
        save(lists);
    }

    /** 从歌单移除歌曲，返回歌单中剩下的歌。 */
    public static List<Music> removeMusicToSongList(String name, Music music) {
        Map<String, List<Music>> lists = load();
        List<Music> musics = lists.get(name);
        if (musics == null) {
            return new ArrayList<>();
        }
        int index = indexOf(musics, music);
        if (index >= 0) {
            musics.remove(index);
            save(lists);
        }
        // The returned list belongs to this call's freshly loaded copy, so editing it changes no
        // stored data.
        return musics;
    }

    /** 歌单中的歌，歌单不存在时为空列表。 */
    public static List<Music> getMusicListBySongListName(String name) {
        List<Music> musics = load().get(name);
        return musics == null ? new ArrayList<Music>() : musics;
    }

    private static int indexOf(List<Music> musics, Music music) {
        for (int i = 0; i < musics.size(); i++) {
            Music m = musics.get(i);
            // Objects.equals lets two null titles or two null artists count as a match.
            if (Objects.equals(m.getTitle(), music.getTitle()) && Objects.equals(m.getArtist(), music.getArtist())) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, List<Music>> load() {
        String json = Preferences.getString(KEY, "");
        Map<String, List<Music>> lists = null;
        if (StringUtils.isNotBlank(json)) {
            // The anonymous TypeToken subclass carries the generic type, so Gson builds a
            // LinkedHashMap of Music lists; a blank string or a null result gives an empty map
            // instead.
            lists = GsonUtils.fromJson(json, new TypeToken<LinkedHashMap<String, List<Music>>>() {
            });
        }
        return lists == null ? new LinkedHashMap<String, List<Music>>() : lists;
    }

    private static void save(Map<String, List<Music>> lists) {
        Preferences.saveString(KEY, GsonUtils.toJson(lists));
    }
}
