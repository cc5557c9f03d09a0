/*
 * Application start: stores the app context in CONTEXT, starts PlayService and begins loading the
 * server config. PlayService is reached through the static getter, which returns null until the
 * service registers itself through setPlayService, so screens check it first. The config arrives
 * later from Bmob, and until then AppConfig.musicApp keeps its default.
 */
package com.lanterel.music.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lanterel.music.model.MusicApp;
import com.lanterel.music.service.PlayService;

import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

/**
 * 应用入口：保存全局 Context、启动播放服务、载入服务端配置。
 */
public class MusicApplication extends Application {
    /**
     * This holds the application context rather than an activity, so keeping it in a static field
     * keeps no screen alive.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context CONTEXT;
    private static PlayService sPlayService;

    @Override
    public void onCreate() {
        super.onCreate();
        CONTEXT = getApplicationContext();
        // The service is started rather than bound, so it runs until it is stopped and does not
        // depend on any screen.
        startService(new Intent(this, PlayService.class));
        loadConfig();
    }

    /** 正在运行的播放服务，未启动时为 null。 */
    public static PlayService getPlayService() {
        return sPlayService;
    }

    /** 由 PlayService 在 onCreate 时传入自身、onDestroy 时传入 null。 */
    public static void setPlayService(PlayService service) {
        sPlayService = service;
    }

    /** 取 MusicApp 表最新的一行作为 AppConfig.musicApp；失败或无数据时保留默认值。 */
    private void loadConfig() {
        BmobQuery<MusicApp> query = new BmobQuery<>();
        // "-createdAt" sorts newest first, so the first result is the latest row.
        query.order("-createdAt");
        query.findObjects(new FindListener<MusicApp>() {
            @Override
            public void done(List<MusicApp> list, BmobException e) {
                // On an error, a null list or an empty list, the default config stays.
                if (e == null && list != null && !list.isEmpty()) {
                    AppConfig.musicApp = list.get(0);
                }
            }
        });
    }
}
