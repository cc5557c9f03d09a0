// Stands in for the online services the app talks to, which cannot be reached here: the Baidu music
// API (song lists, charts, artists, today's picks, search, song links), QQ music search and stream,
// KuGou search and files, XiaMi search with NetEase links, YinYueTai MVs, the Bmob REST tables and
// the covers behind them. It is an HTTP proxy for any host (absolute request URIs, answered by path),
// so the JVM proxy settings http.proxyHost/http.proxyPort point the app at it. Every answer is
// computed from the data file (stubs/data/music.json) and the request; files are a generated WAV tone,
// covers a generated solid-colour PNG.
package com.lanterel.music.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * 本地替身服务器：{@code StubServer.start(port)}（0 = 任一空闲端口），{@link #getPort()}，{@link #stop()}。
 */
public class StubServer {
    public static final String DEFAULT_DATA = "stubs/data/music.json";
    private static final String PIC = "http://qukufile2.qianqian.com/data2/pic/";

    record Artist(int id, String name, String area, String sex) {}
    record Song(int id, String title, int artist, String album, String genre, int hot, String date, int duration) {}
    record SongListRow(String listid, String title, String tag, List<Integer> songs) {}
    record Chart(int type, String name, String comment, String genre, String area, String before, String sort) {}
    record Mv(int videoId, String title, String area) {}
    record Data(List<Artist> artists, List<Song> songs, List<SongListRow> songLists, List<Chart> charts,
                List<Mv> mvs, List<Integer> today, Map<String, List<JsonObject>> bmob) {}

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Data mData;
    private final Map<Integer, Artist> mArtists = new HashMap<>();
    private final Map<String, Song> mSongsByKey = new HashMap<>();
    private final Map<Integer, Song> mSongs = new LinkedHashMap<>();
    private final Map<String, Integer> mAlbumIds = new LinkedHashMap<>();

    private StubServer(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            mData = new Gson().fromJson(reader, Data.class);
        }
        mData.artists().forEach(a -> mArtists.put(a.id(), a));
        for (Song s : mData.songs()) {
            mSongs.put(s.id(), s);
            mAlbumIds.putIfAbsent(s.album(), 88000 + mAlbumIds.size() + 1);
            for (String key : List.of(String.valueOf(s.id()), songmid(s), hash(s), xiamiId(s))) {
                mSongsByKey.put(key, s);
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "StubServer");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static StubServer start(int port) throws IOException {
        return start(port, System.getProperty("stub.data", DEFAULT_DATA));
    }

    public static StubServer start(int port, String dataFile) throws IOException {
        return new StubServer(port, Paths.get(dataFile));
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String lower = path.toLowerCase(Locale.ROOT);
            // Any path ending in .jpg, .jpeg or .png gets generated PNG data typed image/png, so
            // covers requested as JPEG come back as PNG rather than the JPEG images those paths
            // name on the real hosts.
            if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            String audio = audioKey(path, q);
            if (audio != null) {
                Song song = mSongsByKey.get(audio);
                if (song == null) {
                    send(ex, 404, "text/plain", ("no such file " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    // Audio is sent as WAV with an audio/wav type even for .mp3 and .m4a paths,
                    // where the real music hosts serve MP3 or AAC data.
                    send(ex, 200, "audio/wav", wav(song));
                }
                return;
            }
            JsonElement json = answer(path, q);
            if (json == null) {
                send(ex, 404, "text/plain", ("no stub for " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonElement answer(String path, Map<String, String> q) {
        if (path.equals("/v1/restserver/ting")) {
            return baidu(q.getOrDefault("method", ""), q);
        } else if (path.equals("/soso/fcgi-bin/client_search_cp")) {
            return qqSearch(q);
        } else if (path.equals("/api/v3/search/song")) {
            return kugouSearch(q);
        } else if (path.equals("/web") && "search/songs".equals(q.get("r"))) {
            return xiamiSearch(q);
        } else if (path.equals("/mvchannel/so")) {
            return mvs(q);
        } else if (path.startsWith("/1/classes/")) {
            // Tables are served without checking the application ID and REST API key headers that
            // the real Bmob REST API requires on each request.
            return bmob(path.substring("/1/classes/".length()), q.get("order"));
        }
        return null;
    }

    private JsonElement baidu(String method, Map<String, String> q) {
        switch (method) {
            case "baidu.ting.diy.gedan": return songLists(q);
            case "baidu.ting.diy.gedanInfo": return songListInfo(q.get("listid"));
            case "baidu.ting.billboard.billList": return chart(q);
            case "baidu.ting.artist.getList": return artistList(q);
            case "baidu.ting.artist.getSongList": return artistSongs(q);
            case "baidu.ting.song.getRecommandSongList": return today(q);
            case "baidu.ting.search.common": return baiduSearch(q);
            case "baidu.ting.song.play": return songPlay(q.get("songid"));
            default: return null;
        }
    }

    // ---- Baidu ----

    private JsonObject songLists(Map<String, String> q) {
        String tag = q.getOrDefault("tag", "");
        List<SongListRow> lists = mData.songLists().stream()
                .filter(l -> tag.isEmpty() || tag.equals("全部") || Arrays.asList(l.tag().split(",")).contains(tag))
                .collect(Collectors.toList());
        JsonArray content = new JsonArray();
        for (SongListRow l : page(lists, num(q, "page_no", 1), num(q, "page_size", 20), true)) {
            content.add(obj("listid", l.listid(), "title", l.title(), "tag", l.tag(),
                    "pic_300", PIC + "songlist/" + l.listid() + ".jpg"));
        }
        return obj("error_code", 22000, "content", content);
    }

    private JsonObject songListInfo(String listid) {
        SongListRow l = mData.songLists().stream().filter(x -> x.listid().equals(listid)).findFirst().orElse(null);
        if (l == null) {
            return obj("error_code", 22001);
        }
        JsonArray content = new JsonArray();
        for (int id : l.songs()) {
            Song s = mSongs.get(id);
            content.add(obj("song_id", String.valueOf(s.id()), "title", s.title(), "author", artist(s).name(),
                    "album", s.album(), "pic", cover(s)));
        }
        return obj("error_code", 22000, "content", content);
    }

    private JsonObject chart(Map<String, String> q) {
        Chart c = mData.charts().stream().filter(x -> String.valueOf(x.type()).equals(q.get("type")))
                .findFirst().orElse(null);
        if (c == null) {
            return obj("error_code", 22001);
        }
        List<Song> songs = songs(s -> (c.genre() == null || c.genre().equals(s.genre()))
                && (c.area() == null || c.area().equals(artist(s).area()))
                && (c.before() == null || s.date().compareTo(c.before()) < 0));
        songs.sort("date".equals(c.sort()) ? Comparator.comparing(Song::date).reversed()
                : Comparator.comparingInt(Song::hot).reversed());
        String updated = songs.stream().map(Song::date).max(String::compareTo).orElse("");
        JsonArray list = new JsonArray();
        for (Song s : slice(songs, num(q, "offset", 0), num(q, "size", 20))) {
            list.add(obj("song_id", String.valueOf(s.id()), "title", s.title(), "artist_name", artist(s).name(),
                    "pic_big", cover(s)));
        }
        JsonObject billboard = obj("name", c.name(), "comment", c.comment(), "update_date", updated,
                "pic_s640", PIC + "billboard/" + c.type() + ".jpg");
        return obj("error_code", 22000, "billboard", billboard, "song_list", list);
    }

    private JsonObject artistList(Map<String, String> q) {
        String area = q.getOrDefault("area", "0");
        String sex = q.getOrDefault("sex", "0");
        List<Artist> artists = mData.artists().stream()
                .filter(a -> (area.isEmpty() || area.equals("0") || area.equals(a.area()))
                        && (sex.isEmpty() || sex.equals("0") || sex.equals(a.sex())))
                .collect(Collectors.toList());
        JsonArray list = new JsonArray();
        for (Artist a : slice(artists, num(q, "offset", 0), num(q, "limit", 20))) {
            list.add(artistJson(a));
        }
        return obj("artistList", list);
    }

    private JsonObject artistJson(Artist a) {
        return obj("ting_uid", tingUid(a), "artist_id", String.valueOf(a.id()), "name", a.name(),
                "avatar_middle", PIC + "artist/" + a.id() + ".jpg", "songs_total",
                songs(s -> s.artist() == a.id()).size());
    }

    private JsonObject artistSongs(Map<String, String> q) {
        Artist a = mData.artists().stream().filter(x -> tingUid(x).equals(q.get("tinguid"))
                || String.valueOf(x.id()).equals(q.get("artistid"))).findFirst().orElse(null);
        if (a == null) {
            return obj("error_code", 22001);
        }
        List<Song> songs = songs(s -> s.artist() == a.id());
        songs.sort(Comparator.comparingInt(Song::hot).reversed());
        JsonArray list = new JsonArray();
        for (Song s : slice(songs, num(q, "offset", 0), num(q, "limits", 20))) {
            list.add(obj("song_id", String.valueOf(s.id()), "title", s.title(), "author", a.name(),
                    "pic_small", cover(s)));
        }
        JsonObject result = artistJson(a);
        result.add("artistSongList", list);
        return result;
    }

    private JsonObject today(Map<String, String> q) {
        List<Song> songs = mData.today().stream().map(mSongs::get).collect(Collectors.toList());
        JsonArray list = new JsonArray();
        for (Song s : page(songs, num(q, "page_no", 1), num(q, "page_size", 20), false)) {
            list.add(obj("song_id", String.valueOf(s.id()), "title", s.title(), "author", artist(s).name(),
                    "album_title", s.album(), "pic_big", cover(s)));
        }
        return obj("error_code", 22000, "song_list", list);
    }

    private JsonObject baiduSearch(Map<String, String> q) {
        List<Song> found = search(q.get("query"));
        JsonArray list = new JsonArray();
        for (Song s : page(found, num(q, "page_no", 1), num(q, "page_size", 20), false)) {
            list.add(obj("songid", String.valueOf(s.id()), "songname", s.title(), "artistname", artist(s).name(),
                    "albumname", s.album(), "songPic", cover(s)));
        }
        JsonObject songInfo = new JsonObject();
        if (list.size() > 0) {
            songInfo.add("songList", list);
        }
        return obj("error_code", 22000, "result", obj("songInfo", songInfo));
    }

    private JsonObject songPlay(String songid) {
        Song s = songid == null ? null : mSongs.get(parse(songid, -1));
        if (s == null) {
            return obj("error_code", 22001);
        }
        JsonObject info = obj("title", s.title(), "author", artist(s).name(), "pic_radio", cover(s));
        JsonObject bitrate = obj("file_link", "http://yinyueshiting.baidu.com/data2/music/" + s.id() + "/" + s.id()
                + ".mp3");
        return obj("error_code", 22000, "songinfo", info, "bitrate", bitrate);
    }

    // ---- QQ, KuGou, XiaMi, YinYueTai, Bmob ----

    private JsonObject qqSearch(Map<String, String> q) {
        List<Song> found = search(q.get("w"));
        JsonArray list = new JsonArray();
        for (Song s : page(found, num(q, "p", 1), num(q, "n", 20), false)) {
            JsonArray singer = new JsonArray();
            singer.add(obj("name", artist(s).name()));
            list.add(obj("songmid", songmid(s), "songname", s.title(), "albummid", "002" + base36(albumId(s) * 7919L),
                    "albumname", s.album(), "singer", singer));
        }
        return obj("code", 0, "data", obj("song", obj("list", list)));
    }

    private JsonObject kugouSearch(Map<String, String> q) {
        List<Song> found = search(q.get("keyword"));
        JsonArray list = new JsonArray();
        for (Song s : page(found, num(q, "page", 1), num(q, "pagesize", 20), false)) {
            list.add(obj("hash", hash(s), "songName", s.title(), "singerName", artist(s).name(),
                    "albumName", s.album(), "duration", s.duration(),
                    "url", "http://fs.w.kugou.com/song/" + hash(s) + ".mp3"));
        }
        return obj("status", 1, "data", obj("info", list));
    }

    private JsonObject xiamiSearch(Map<String, String> q) {
        List<Song> found = search(q.get("key"));
        JsonArray list = new JsonArray();
        for (Song s : page(found, num(q, "page", 1), num(q, "limit", 20), false)) {
            list.add(obj("song_id", xiamiId(s), "song_name", s.title(), "album_id", String.valueOf(albumId(s)),
                    "artist_name", artist(s).name()));
        }
        return obj("state", 0, "data", obj("songs", list));
    }

    private JsonObject mvs(Map<String, String> q) {
        String area = q.getOrDefault("area", "");
        List<Mv> mvs = mData.mvs().stream().filter(m -> area.isEmpty() || area.equals("ALL") || area.equals(m.area()))
                .collect(Collectors.toList());
        JsonArray list = new JsonArray();
        for (Mv m : page(mvs, num(q, "page", 1), num(q, "pageSize", 20), true)) {
            list.add(obj("videoId", m.videoId(), "title", m.title(),
                    "posterPic", "http://img1.yytcdn.com/video/mv/" + m.videoId() + "/poster.jpg"));
        }
        return obj("videos", list);
    }

    private JsonObject bmob(String table, String order) {
        List<JsonObject> rows = new ArrayList<>(mData.bmob().getOrDefault(table, List.of()));
        // Only the order parameter is applied, and every stored row comes back; the where, limit
        // and skip parameters that Bmob's REST tables accept have no effect here.
        if (order != null && !order.isEmpty()) {
            String field = order.replace("-", "");
            Comparator<JsonObject> cmp = (a, b) -> compareField(a, b, field);
            rows.sort(order.startsWith("-") ? cmp.reversed() : cmp);
        }
        JsonArray results = new JsonArray();
        rows.forEach(results::add);
        return obj("results", results);
    }

    /** 数字按数值、其余按 JSON 文本比较；缺少的字段排在最前。 */
    private static int compareField(JsonObject a, JsonObject b, String field) {
        JsonElement x = a.get(field);
        JsonElement y = b.get(field);
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : -1) : 1;
        }
        if (x.isJsonPrimitive() && y.isJsonPrimitive() && x.getAsJsonPrimitive().isNumber()
                && y.getAsJsonPrimitive().isNumber()) {
            return Double.compare(x.getAsDouble(), y.getAsDouble());
        }
        return x.toString().compareTo(y.toString());
    }

    // ---- files ----

    /** 音频文件对应歌曲的键：百度链接 /…/<id>.mp3，QQ /C100<songmid>.m4a，酷狗 /song/<hash>.mp3，网易 /song/media/outer/url?id=<id>.mp3。 */
    private static String audioKey(String path, Map<String, String> q) {
        String name;
        if (path.equals("/song/media/outer/url")) {
            name = q.getOrDefault("id", "");
        } else if (path.endsWith(".mp3") || path.endsWith(".m4a")) {
            name = path.substring(path.lastIndexOf('/') + 1);
        } else {
            return null;
        }
        name = name.replaceAll("\\.(mp3|m4a)$", "");
        if (name.startsWith("C100")) {
            name = name.substring(4);
        }
        return name;
    }

    /** 1.5 秒 8kHz 8 位单声道正弦波，音高随歌曲变化。 */
    static byte[] wav(Song s) {
        int rate = 8000;
        int n = rate * 3 / 2;
        double freq = 220 + (s.id() * 37 % 440);
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + n, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, n, 4);
        for (int i = 0; i < n; i++) {
            out.write((int) (128 + 60 * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >>> (8 * i) & 0xff);
        }
    }

    /** 300×300 纯色 PNG，颜色由路径决定。 */
    static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    private Artist artist(Song s) {
        return mArtists.get(s.artist());
    }

    private List<Song> songs(Predicate<Song> filter) {
        return mSongs.values().stream().filter(filter).collect(Collectors.toList());
    }

    /** 标题或歌手名包含关键词（不分大小写）的歌。 */
    private List<Song> search(String keyword) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        return songs(s -> s.title().toLowerCase(Locale.ROOT).contains(k)
                || artist(s).name().toLowerCase(Locale.ROOT).contains(k));
    }

    private int albumId(Song s) {
        return mAlbumIds.get(s.album());
    }

    private static String cover(Song s) {
        return PIC + s.id() + "/" + s.id() + ".jpg";
    }

    private static String tingUid(Artist a) {
        return String.valueOf(2000 + a.id());
    }

    private static String songmid(Song s) {
        return "001" + base36(s.id() * 104729L + 0x5F3759DFL);
    }

    private static String xiamiId(Song s) {
        return "18" + s.id();
    }

    private static String base36(long value) {
        return Long.toString(value, 36).toUpperCase(Locale.ROOT);
    }

    private static String hash(Song s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(("kugou:" + s.id()).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 第 page 页（从 1 起）；wrap 时超过末页的页号绕回（页号对页数取模）。 */
    static <T> List<T> page(List<T> list, int page, int size, boolean wrap) {
        if (size <= 0 || list.isEmpty()) {
            return List.of();
        }
        int p = Math.max(page, 1) - 1;
        if (wrap) {
            p %= (list.size() + size - 1) / size;
        }
        return slice(list, (int) Math.min((long) p * size, Integer.MAX_VALUE), size);
    }

    static <T> List<T> slice(List<T> list, int offset, int size) {
        int from = Math.max(0, Math.min(offset, list.size()));
        return new ArrayList<>(list.subList(from, Math.max(from, Math.min(list.size(), from + Math.max(size, 0)))));
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String key = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add(key, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(key, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(key, (Boolean) v);
            } else if (v != null) {
                o.addProperty(key, v.toString());
            }
        }
        return o;
    }

    private static int num(Map<String, String> q, String key, int def) {
        return parse(q.get(key), def);
    }

    private static int parse(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                q.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
