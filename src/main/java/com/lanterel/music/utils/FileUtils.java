/*
 * Builds download directory paths and MP3 file names. Each directory getter creates its folder on
 * demand under app-specific storage and returns an absolute path ending in a slash, ready to join
 * with a file name.
 */
package com.lanterel.music.utils;

import android.content.Context;

import com.lanterel.music.application.MusicApplication;
import com.lanterel.music.model.Music;

import java.io.File;

/**
 * 下载目录与文件名。目录在应用的外部文件目录下（没有时用内部文件目录），每次获取时创建，路径以 "/" 结尾。
 */
public class FileUtils {

    /** 下载的歌曲。 */
    public static String getMusicDir() {
        return getDir("Music");
    }

    /** 铃声。 */
    public static String getSoundDir() {
        return getDir("Sound");
    }

    /** 安装包。 */
    public static String getApkDir() {
        return getDir("Apk");
    }

    /** 文件名中不可用的字符换成空格，例如 ("A/B", "C") 得到 "A B - C.mp3"。 */
    public static String getMp3FileName(String artist, String title) {
        return stripSeparator(artist) + " - " + stripSeparator(title) + ".mp3";
    }

    /** 歌曲封面的位置（本地文件、content Uri 或网址），没有时为 null。 */
    public static String getAlbumFilePath(Music music) {
        return music == null ? null : music.getCoverPath();
    }

    private static String getDir(String name) {
        Context context = MusicApplication.CONTEXT;
        // getExternalFilesDir returns null when shared storage is unavailable; internal storage is
        // used then.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    private static String stripSeparator(String text) {
        // Backslash, slash, colon, asterisk, question mark, quote, angle brackets and pipe become
        // spaces. Null becomes an empty string, so (null, "X") gives " - X.mp3".
        return text == null ? "" : text.replaceAll("[\\\\/:*?\"<>|]", " ");
    }
}
