/*
 * Static accessors over the app's default SharedPreferences, looked up on each call through the
 * application context. Writes use apply, so they return at once and persist asynchronously.
 */
package com.lanterel.music.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanterel.music.application.MusicApplication;

/**
 * 应用的默认 SharedPreferences。
 */
public class Preferences {
    private static final String PLAY_MODE = "play_mode";
    private static final String SEARCH_KEYWORD = "search_keyword";

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void saveString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /** 播放模式的 int 值（PlayModeEnum.value()），默认 0。 */
    public static int getPlayMode() {
        // Returns 0 when no mode has been saved.
        return getPreferences().getInt(PLAY_MODE, 0);
    }

    public static void savePlayMode(int mode) {
        getPreferences().edit().putInt(PLAY_MODE, mode).apply();
    }

    /** 记下最近一次有结果的搜索词。 */
    public static void setSearchKeyword(String keyword) {
        // Stored under its own key through saveString.
        saveString(SEARCH_KEYWORD, keyword);
    }

    private static SharedPreferences getPreferences() {
        // The framework caches default preferences, so repeated lookups return the same instance.
        return PreferenceManager.getDefaultSharedPreferences(MusicApplication.CONTEXT);
    }
}
