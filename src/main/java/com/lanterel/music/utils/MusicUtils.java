/*
 * Holds two independent helpers over the MediaStore. One registers an audio file as a ringtone and
 * makes it the default, choosing a scoped-storage copy or a path-based insert by Android version.
 * The other queries music rows and turns each into a local Music with an album-art content Uri as
 * its cover.
 */
package com.lanterel.music.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanterel.music.R;
import com.lanterel.music.model.Music;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 铃声设置与本机歌曲扫描。
 */
public class MusicUtils {
    /**
     * An album id is appended to this prefix to form each scanned song's cover Uri.
     */
    private static final String ALBUM_ART = "content://media/external/audio/albumart/";

    /** 把 file 登记进媒体库并设为默认来电铃声，结果以 Toast 提示。 */
    public static void setRinger(Context context, File file) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            // These flags mark the entry as a ringtone only, so it is not listed as music, a
            // notification sound or an alarm.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 分区存储下不能指定 _data：由媒体库在 Ringtones 下建文件，再把内容写进去
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
                // The insert creates an empty entry first; the file's bytes are then copied into
                // it.
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                        byte[] buffer = new byte[8192];
                        // The loop stops as soon as read returns 0 or -1.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            } else {
                // Before Q the entry points at the existing file through its absolute path, and
                // nothing is copied.
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            }
            // A null Uri from either branch means the media store refused the insert.
            if (uri == null) {
                ToastUtils.show(R.string.toast_setRingtone_failed);
                return;
            }
            // Changing the default ringtone needs permission to write system settings. If that is
            // refused, the call throws and the catch reports failure.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            ToastUtils.show(R.string.toast_setRingtone_success);
        } catch (Exception e) {
            // Any exception, including an I/O error while copying, ends with the failure toast.
            ToastUtils.show(R.string.toast_setRingtone_failed);
        }
    }

    /** 媒体库中的本机歌曲（IS_MUSIC 非 0），按标题排序。 */
    public static List<Music> scanMusic(Context context) {
        List<Music> musicList = new ArrayList<>();
        // The selection IS_MUSIC != "0" drops ringtones and other non-music audio. Columns are
        // read back by index in the order listed here.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // query returns null when the provider is unavailable; an empty list is returned then.
        if (cursor == null) {
            return musicList;
        }
        try {
            while (cursor.moveToNext()) {
                Music music = new Music();
                music.setType(Music.Type.LOCAL);
                music.setTitle(cursor.getString(0));
                music.setArtist(cursor.getString(1));
                music.setAlbum(cursor.getString(2));
                // The cover is a content Uri built from the album id, not a file path.
                music.setCoverPath(ALBUM_ART + cursor.getLong(3));
                music.setDuration(cursor.getLong(4));
                music.setPath(cursor.getString(5));
                musicList.add(music);
            }
        } finally {
            // The cursor is closed even if building a Music throws.
            cursor.close();
        }
        return musicList;
    }
}
