/*
 * Converts dp to pixels using the current display density.
 */
package com.lanterel.music.utils;

import com.lanterel.music.application.MusicApplication;

/**
 * 屏幕尺寸换算。
 */
public class ScreenUtils {

    public static int dp2px(float dp) {
        float density = MusicApplication.CONTEXT.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3.3 dp at density 1.5 gives 4.95 + 0.5 = 5.45,
        // which becomes 5.
        return (int) (dp * density + 0.5F);
    }
}
