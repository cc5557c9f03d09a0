/*
 * Reads a whole asset file into a string.
 */
package com.lanterel.music.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读取 assets 中的文本文件。
 */
public class FileStreamUtils {

    /** 以 UTF-8 读出 assets 下名为 name 的文件，读不到时返回空串。 */
    public static String readFile(Context context, String name) {
        // try-with-resources closes the stream both on success and on failure.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns how many bytes arrived; only those len bytes are copied, and -1 ends
            // the loop.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
