/*
 * Shows one of a content, loading or failure view for a load state and hides the others with GONE.
 */
package com.lanterel.music.utils;

import android.view.View;

import com.lanterel.music.enums.LoadStateEnum;

/**
 * 在内容、加载中、加载失败三个视图之间切换。
 */
public class ViewUtils {

    /** LOAD_SUCCESS 显示内容；LOADING 显示加载中；LOAD_FAIL 与 LOAD_EMPTY 显示失败视图。 */
    public static void changeViewState(View content, View loading, View fail, LoadStateEnum state) {
        // A state other than the four named ones hides all three views.
        content.setVisibility(state == LoadStateEnum.LOAD_SUCCESS ? View.VISIBLE : View.GONE);
        loading.setVisibility(state == LoadStateEnum.LOADING ? View.VISIBLE : View.GONE);
        fail.setVisibility(state == LoadStateEnum.LOAD_FAIL || state == LoadStateEnum.LOAD_EMPTY
                ? View.VISIBLE : View.GONE);
    }
}
