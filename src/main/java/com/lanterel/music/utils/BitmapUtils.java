/*
 * Loads an image address into an ImageView with Glide, showing the default cover while loading and
 * when loading fails.
 */
package com.lanterel.music.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanterel.music.R;
import com.lanterel.music.application.MusicApplication;

/**
 * 用 Glide 加载图片，加载中与失败时显示默认封面。
 */
public class BitmapUtils {

    public static void displayImage(ImageView view, String url) {
        // The application context ties the request to the app's lifetime rather than to the view's
        // activity.
        Glide.with(MusicApplication.CONTEXT)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_cover)
                        .error(R.drawable.default_cover))
                .into(view);
    }
}
