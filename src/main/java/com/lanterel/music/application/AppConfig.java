package com.lanterel.music.application;

import com.lanterel.music.model.MusicApp;

/**
 * 应用配置：广告弹出几率与服务端配置行（收到之前为默认值）。
 */
public class AppConfig {
    /** 广告以 1/AD_POPUP_NUM 的几率弹出；PlayerUtils 用它的一半，故不小于 2。 */
    public static final int AD_POPUP_NUM = 10;

    /** Bmob 表 MusicApp 最新的一行，启动时由 MusicApplication 载入。 */
    public static MusicApp musicApp = new MusicApp();
}
