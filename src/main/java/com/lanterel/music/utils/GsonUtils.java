/*
 * Wraps one shared Gson instance; fromJson takes a TypeToken so that generic types such as lists
 * keep their element type.
 */
package com.lanterel.music.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson 序列化工具。
 */
public class GsonUtils {
    /**
     * Gson is thread-safe, so one static instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, TypeToken<T> type) {
        return GSON.fromJson(json, type.getType());
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
