/*
 * Reads this app's versionCode and formats durations as clock text.
 */
package com.lanterel.music.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 系统信息与时间格式化。
 */
public class SystemUtils {

    /** 本应用的 versionCode，取不到时为 0。 */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives 0 rather than an exception.
            return 0;
        }
    }

    /** 把一段时长（毫秒）按 pattern 显示，如 "mm:ss"；不随时区变。 */
    public static String formatTime(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // UTC keeps the offset at zero: 125000 ms with "mm:ss" gives "02:05", whereas a zone at
        // +05:30 would give "32:05".
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
