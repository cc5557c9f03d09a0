/*
 * Opens an app's store page, preferring a market link and falling back to the Play web page when
 * nothing can handle it.
 */
package com.lanterel.music.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开应用商店页面。
 */
public class AppStore {

    /** 有应用能打开 market 链接时用它，否则打开 Google Play 网页。 */
    public static void toGooglePlay(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // resolveActivity returns null when no installed app handles market links.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        // NEW_TASK allows the start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show(com.lanterel.music.R.string.toast_jump_failed);
        }
    }
}
