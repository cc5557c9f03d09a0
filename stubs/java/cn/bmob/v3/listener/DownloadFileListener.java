// Stand-in for the Bmob Android SDK's file download callback (cn.bmob.v3.listener.DownloadFileListener).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * 文件下载：onProgress(百分比, 总字节数)，结束时 done(保存路径, null) 或 done(null, 异常)，都在主线程。
 */
public abstract class DownloadFileListener {
    public abstract void done(String savePath, BmobException e);

    public abstract void onProgress(Integer percent, long total);
}
