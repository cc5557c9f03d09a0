/*
 * Checks that with the stub server stopped, a download-info request reports an IOException through
 * onFail, only after the main looper is idled and on the main thread. The server is started again
 * in finally.
 */
package com.lanterel.music.playback;

import android.os.Looper;

import com.lanterel.music.AppHost;
import com.lanterel.music.AppTestBase;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.model.DownloadInfo;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpClientTest extends AppTestBase {

    @Test
    public void serverGoneCallsOnFailLaterOnTheMainThread() throws Exception {
        stopStubs();
        try {
            List<Object> calls = new ArrayList<>();
            HttpClient.getMusicDownloadInfo("1001", new HttpCallback<DownloadInfo>() {
                @Override
                public void onSuccess(DownloadInfo info) {
                    calls.add(info);
                }

                @Override
                public void onFail(Exception e) {
                    calls.add(e);
                    calls.add(Looper.myLooper() == Looper.getMainLooper());
                }
            });
            // Empty right after the call: neither callback runs inside getMusicDownloadInfo
            // itself.
            assertTrue(calls.isEmpty());
            idle();
            assertEquals(2, calls.size());
            assertTrue(calls.get(0) instanceof IOException);
            // The second entry is true only if onFail ran on the main looper.
            assertEquals(true, calls.get(1));
        } finally {
            AppHost.startStubs();
        }
    }
}
