/*
 * Static client that queues every request on a shared three-thread pool, reads the body, walks a
 * dotted member path in the JSON and lets Gson bind the result. It then posts the result or the
 * exception to the main looper. Each public query method only builds a URL from a base address
 * plus URL-encoded parameters and hands it to get() with a member path and target type;
 * downloadFile streams to disk instead. open() is the one place connections are made and error
 * statuses become exceptions, and post() is the one route back to callbacks.
 */
package com.lanterel.music.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lanterel.music.model.ArtistList;
import com.lanterel.music.model.ArtistListInfo;
import com.lanterel.music.model.DownloadInfo;
import com.lanterel.music.model.KuGouSearch;
import com.lanterel.music.model.MusicBySl;
import com.lanterel.music.model.OnlineMusicList;
import com.lanterel.music.model.SearchMusic;
import com.lanterel.music.model.SongList;
import com.lanterel.music.model.TencentSearch;
import com.lanterel.music.model.TodayMusic;
import com.lanterel.music.model.XiaMiSearch;
import com.lanterel.music.model.YinYueMV;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在线音乐服务的客户端：HttpURLConnection 在后台线程请求，Gson 解析，结果交回主线程。
 * 请求参数都在查询串里；JVM 的代理设置（http.proxyHost/http.proxyPort）决定请求实际发往何处。
 */
public class HttpClient {
    /**
     * Base endpoint for every Baidu method; baidu() appends the shared format and method
     * parameters to it.
     */
    private static final String BAIDU_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting";
    private static final String TENCENT_SEARCH_URL = "http://c.y.qq.com/soso/fcgi-bin/client_search_cp";
    private static final String KUGOU_SEARCH_URL = "http://mobilecdn.kugou.com/api/v3/search/song";
    private static final String XIAMI_URL = "http://api.xiami.com/web";
    private static final String YINYUETAI_MV_URL = "http://mvapi.yinyuetai.com/mvchannel/so";

    /**
     * At most three requests or downloads run at once, and further tasks wait in the pool's
     * unbounded queue. The threads are daemons, so pending network work never keeps the process
     * alive.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "HttpClient");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * One Gson instance is shared by all worker threads, which Gson supports because it is
     * thread-safe.
     */
    private static final Gson sGson = new Gson();

    /** 歌单，tag 为“全部”时不按标签过滤。 */
    public static void getSongList(int pageNo, int pageSize, String tag, HttpCallback<List<SongList>> callback) {
        get(baidu("baidu.ting.diy.gedan") + "&tag=" + enc(tag) + "&page_no=" + pageNo + "&page_size=" + pageSize,
                "content", new TypeToken<List<SongList>>() {}.getType(), callback);
    }

    /** 歌单里的歌曲。 */
    public static void getMusicListBySL(String listId, HttpCallback<List<MusicBySl>> callback) {
        get(baidu("baidu.ting.diy.gedanInfo") + "&listid=" + enc(listId),
                "content", new TypeToken<List<MusicBySl>>() {}.getType(), callback);
    }

    /** 榜单 type 从 offset 起的 size 首歌。 */
    public static void getSongListInfo(String type, int size, int offset, HttpCallback<OnlineMusicList> callback) {
        get(baidu("baidu.ting.billboard.billList") + "&type=" + enc(type) + "&size=" + size + "&offset=" + offset,
                null, OnlineMusicList.class, callback);
    }

    /** 按地区和性别分类的歌手。 */
    public static void getArtistList(int limit, int offset, String area, String sex, HttpCallback<ArtistList> callback) {
        get(baidu("baidu.ting.artist.getList") + "&limit=" + limit + "&offset=" + offset + "&area=" + enc(area)
                + "&sex=" + enc(sex) + "&order=1", null, ArtistList.class, callback);
    }

    /** 歌手的歌曲。 */
    public static void getArtistSongList(int limits, int offset, String tingUid, String artistId,
                                         HttpCallback<ArtistListInfo> callback) {
        get(baidu("baidu.ting.artist.getSongList") + "&limits=" + limits + "&offset=" + offset + "&tinguid="
                + enc(tingUid) + "&artistid=" + enc(artistId), null, ArtistListInfo.class, callback);
    }

    /** 今日推荐。 */
    public static void getTodayRecommendList(int pageNo, int pageSize, HttpCallback<List<TodayMusic>> callback) {
        get(baidu("baidu.ting.song.getRecommandSongList") + "&page_no=" + pageNo + "&page_size=" + pageSize,
                "song_list", new TypeToken<List<TodayMusic>>() {}.getType(), callback);
    }

    /** 百度音乐搜索。 */
    public static void searchMusic(int pageNo, int pageSize, String keyword, HttpCallback<SearchMusic> callback) {
        get(baidu("baidu.ting.search.common") + "&query=" + enc(keyword) + "&page_no=" + pageNo
                + "&page_size=" + pageSize, null, SearchMusic.class, callback);
    }

    /** 百度歌曲的文件链接和信息。 */
    public static void getMusicDownloadInfo(String songId, HttpCallback<DownloadInfo> callback) {
        get(baidu("baidu.ting.song.play") + "&songid=" + enc(songId), null, DownloadInfo.class, callback);
    }

    /**
     * QQ search: p is the page, n is the page size, and the song array sits three objects deep at
     * data.song.list.
     */
    public static void searchTencentMusic(int pageNo, int pageSize, String keyword, HttpCallback<List<TencentSearch>> callback) {
        get(TENCENT_SEARCH_URL + "?format=json&p=" + pageNo + "&n=" + pageSize + "&w=" + enc(keyword),
                "data.song.list", new TypeToken<List<TencentSearch>>() {}.getType(), callback);
    }

    /**
     * KuGou search: the results are the array at data.info, and page and pagesize drive paging.
     */
    public static void searchKuGouMusic(int pageNo, int pageSize, String keyword, HttpCallback<List<KuGouSearch>> callback) {
        get(KUGOU_SEARCH_URL + "?format=json&page=" + pageNo + "&pagesize=" + pageSize + "&keyword=" + enc(keyword),
                "data.info", new TypeToken<List<KuGouSearch>>() {}.getType(), callback);
    }

    /**
     * Xiami search: the list sits under data.songs, and limit sets the page size.
     */
    public static void searchXiaMiMusic(int pageNo, int pageSize, String keyword, HttpCallback<List<XiaMiSearch>> callback) {
        get(XIAMI_URL + "?v=2.0&app_key=1&r=search/songs&page=" + pageNo + "&limit=" + pageSize + "&key=" + enc(keyword),
                "data.songs", new TypeToken<List<XiaMiSearch>>() {}.getType(), callback);
    }

    /** 音悦台 MV，area 如 ML（内地）。 */
    public static void getYinYueMVList(int page, int pageSize, String area, HttpCallback<List<YinYueMV>> callback) {
        get(YINYUETAI_MV_URL + "?area=" + enc(area) + "&page=" + page + "&pageSize=" + pageSize,
                "videos", new TypeToken<List<YinYueMV>>() {}.getType(), callback);
    }

    /** 把 url 下载为 dir/fileName，进度 0..1 经 onProgress 报告，完成后 onSuccess(文件)。 */
    public static void downloadFile(String url, String dir, String fileName, HttpCallback<File> callback) {
        // The whole download runs on a pool thread; only the callbacks go back to the main thread
        // through post().
        sExecutor.execute(() -> {
            File file = new File(dir, fileName);
            try {
                HttpURLConnection conn = open(url);
                // Content length is -1 when the server sends none; progress then stays at 0 until
                // the final 1.0.
                long total = conn.getContentLengthLong();
                // Creates any missing directories first so FileOutputStream can open the target
                // path.
                file.getParentFile().mkdirs();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    // Starts at -1 so the first chunk always reports, even at 0%.
                    int lastPercent = -1;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Integer percent limits main-thread posts to about 101. For a total of
                        // 1,000,000 bytes, after 13 reads of 8192 bytes (106,496 bytes) percent is
                        // 10 and onProgress gets 0.10; later chunks that stay at 10% post nothing.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            float progress = percent / 100f;
                            // A separate final copy is needed because the lambda runs later on the
                            // main thread.
                            post(() -> callback.onProgress(progress));
                        }
                    }
                }
                // Posted after all progress posts from this thread, so the handler queue delivers
                // them in order and onSuccess comes last. onProgress(1f) may repeat a 1.0 already
                // sent when percent reached 100.
                post(() -> {
                    callback.onProgress(1f);
                    callback.onSuccess(file);
                });
            } catch (Exception e) {
                // Tries to remove the partial file on any failure, including an HTTP error status
                // thrown by open(), so a truncated download is not left at the target path.
                file.delete();
                post(() -> callback.onFail(e));
            }
        });
    }

    private static String baidu(String method) {
        // For example, baidu("baidu.ting.song.play") gives the base address followed by
        // ?format=json&from=android&method=baidu.ting.song.play, so callers append their further
        // parameters starting with &.
        return BAIDU_URL + "?format=json&from=android&method=" + method;
    }

    /**
     * null becomes an empty value instead of the text null. URLEncoder uses form encoding, so "a
     * b&c" becomes "a+b%26c". The catch covers the checked UnsupportedEncodingException, a
     * subclass of IOException, which the standard UTF-8 charset does not raise.
     */
    private static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** 请求 url，取出以点分隔的成员 member（null 为整个应答）并解析为 type。 */
    private static <T> void get(String url, String member, Type type, HttpCallback<T> callback) {
        // Any exception while fetching, parsing or binding lands in the catch and reaches onFail;
        // nothing is thrown to the caller.
        sExecutor.execute(() -> {
            try {
                HttpURLConnection conn = open(url);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the whole body into memory before any parsing starts.
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                JsonElement element = JsonParser.parseString(body.toString("UTF-8"));
                if (member != null) {
                    // Walks the path one name at a time: for "data.song.list" it takes data, then
                    // song, then list. If any step is missing or is not an object, element becomes
                    // null and stays null.
                    for (String name : member.split("\\.")) {
                        element = element != null && element.isJsonObject() ? element.getAsJsonObject().get(name) : null;
                    }
                }
                // Gson returns null for a null element, so a missing member gives onSuccess(null)
                // rather than onFail, and callbacks receive a null result.
                T result = sGson.fromJson(element, type);
                post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                post(() -> callback.onFail(e));
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        // openConnection does not connect by itself; getResponseCode below sends the request and
        // waits for the status.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts are in milliseconds: 10 s to connect and 20 s for each blocking read, not for
        // the whole transfer.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        int code = conn.getResponseCode();
        // Any status of 400 or above becomes an IOException carrying the code and URL, so get()
        // and downloadFile() report it through onFail.
        if (code >= 400) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " " + url);
        }
        return conn;
    }

    private static void post(Runnable runnable) {
        // A new Handler on the main looper is made each time; runnables posted from one thread run
        // on the main thread in posting order.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
