// Stand-in for the Bmob Android SDK's file type (cn.bmob.v3.datatype.BmobFile): a file name and the
// URL it is served from; download() fetches it through HttpURLConnection (proxy settings apply).
package cn.bmob.v3.datatype;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import cn.bmob.v3.BmobStub;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;

/**
 * Bmob 表里的文件字段。
 */
public class BmobFile {
    private String filename;
    private String url;

    public String getFilename() { return filename; }
    public String getUrl() { return url; }

    /** 下载到 file，进度和结果在主线程回调。 */
    public void download(final File file, final DownloadFileListener listener) {
        BmobStub.EXECUTOR.execute(() -> {
            try {
                HttpURLConnection conn = BmobStub.open(url);
                final long total = conn.getContentLengthLong();
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int last = -1;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != last) {
                            last = percent;
                            BmobStub.post(() -> listener.onProgress(percent, total));
                        }
                    }
                }
                BmobStub.post(() -> listener.done(file.getAbsolutePath(), null));
            } catch (Exception e) {
                file.delete();
                BmobStub.post(() -> listener.done(null, new BmobException(e)));
            }
        });
    }
}
