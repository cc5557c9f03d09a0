// Stand-in for the Bmob Android SDK's network layer (not available here): plain HttpURLConnection
// requests to the Bmob REST host, which the JVM proxy settings route to the local stub server;
// callbacks are handed to the main thread.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bmob 替身的网络部分：后台线程、主线程回调和 HTTP 连接。
 */
public final class BmobStub {
    public static final String API_HOST = "http://api2.bmob.cn/1/classes/";
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Bmob");
        thread.setDaemon(true);
        return thread;
    });

    private BmobStub() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        int code = conn.getResponseCode();
        if (code >= 400) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " " + url);
        }
        return conn;
    }
}
