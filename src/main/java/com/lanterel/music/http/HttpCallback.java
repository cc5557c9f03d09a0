/*
 * Subclasses must implement success and failure; HttpClient reports onProgress only during
 * downloadFile.
 */
package com.lanterel.music.http;

/**
 * HttpClient 的回调，总在主线程调用，且从不在发起请求的调用里同步调用。
 */
public abstract class HttpCallback<T> {
    public abstract void onSuccess(T t);

    public abstract void onFail(Exception e);

    /** 下载进度 0..1，默认不处理。 */
    public void onProgress(float progress) {
    }
}
