package com.lanterel.music.utils.permission;

/**
 * 结果回调
 */
public interface PermissionResult {
    /**
     * 授权成功
     */
    void onGranted();

    /**
     * 授权失败
     */
    void onDenied();
}
