package com.lanterel.music.model;

/**
 * 歌单详情。只用作 ArtistLisTypeActivity 中一个从不赋值的字段的类型，故不含成员。
 */
public class SongListInfo {
}
