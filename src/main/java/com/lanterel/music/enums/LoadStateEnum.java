/*
 * Load states that list screens pass to ViewUtils.changeViewState to switch between their views.
 */
package com.lanterel.music.enums;

/**
 * 列表加载状态：加载中、成功、失败、无数据。
 */
public enum LoadStateEnum {
    LOADING,
    LOAD_SUCCESS,
    LOAD_FAIL,
    LOAD_EMPTY
}
