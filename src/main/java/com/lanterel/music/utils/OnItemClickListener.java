/*
 * Callback for list rows; resId tells which child control inside the row was tapped.
 */
package com.lanterel.music.utils;

/**
 * 列表项点击回调：整行点击与行内子控件点击。
 */
public interface OnItemClickListener<T> {

    void onItemClick(T data, int position);

    void onSubItemClick(T data, int position, int resId);
}
