/*
 * Shows short toasts on the application context MusicApplication.CONTEXT, so callers need no
 * Context; the resource overload resolves the string first.
 */
package com.lanterel.music.utils;

import android.widget.Toast;

import com.lanterel.music.application.MusicApplication;

/**
 * 在应用 Context 上弹出短 Toast。
 */
public class ToastUtils {

    public static void show(int resId) {
        show(MusicApplication.CONTEXT.getString(resId));
    }

    public static void show(String text) {
        Toast.makeText(MusicApplication.CONTEXT, text, Toast.LENGTH_SHORT).show();
    }
}
