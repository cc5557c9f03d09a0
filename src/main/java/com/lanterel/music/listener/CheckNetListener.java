/*
 * Single-method continuation: the caller puts the work to resume inside next().
 */
package com.lanterel.music.listener;

/**
 * 网络检查通过（WiFi 或移动数据可用）后继续执行。
 */
public interface CheckNetListener {
    void next();
}
