/*
 * Play modes mapped to fixed stored integers, with a reverse lookup that never fails.
 */
package com.lanterel.music.enums;

/**
 * 播放模式：列表循环、随机播放、单曲循环。value() 是保存在 Preferences 里的整数。
 */
public enum PlayModeEnum {
    LOOP(0),
    SHUFFLE(1),
    SINGLE(2);

    private final int mValue;

    PlayModeEnum(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    /**
     * 由保存的整数取回模式，未知的值按列表循环处理。
     */
    public static PlayModeEnum valueOf(int value) {
        for (PlayModeEnum mode : values()) {
            if (mode.mValue == value) {
                return mode;
            }
        }
        // Unknown values fall through to LOOP; for example, a stored 7 or -1 yields LOOP.
        return LOOP;
    }
}
