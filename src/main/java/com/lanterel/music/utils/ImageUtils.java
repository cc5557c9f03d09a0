/*
 * Produces a blurred quarter-size copy of a bitmap. It scales the image down, then runs a
 * separable box blur over the packed ARGB ints, one pass per axis.
 */
package com.lanterel.music.utils;

import android.graphics.Bitmap;

/**
 * 图片处理。
 */
public class ImageUtils {
    private static final int RADIUS = 8;

    /** 返回 bitmap 的模糊副本（先缩小，再横竖两遍盒式模糊），原图不变。 */
    public static Bitmap blur(Bitmap bitmap) {
        // Each side is divided by 4 but kept at least 1, so a 3x3 image becomes 1x1.
        int w = Math.max(1, bitmap.getWidth() / 4);
        int h = Math.max(1, bitmap.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // The first pass runs along rows (step 1, rows w apart) into temp. The second runs along
        // columns (step w, columns 1 apart) back into pixels.
        boxBlur(pixels, temp, w, h, 1, w);
        boxBlur(temp, pixels, h, w, w, 1);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * 沿一个方向做盒式模糊：lines 条线，每条 length 个像素，step 为线内相邻像素的下标差，lineStep 为相邻线起点的下标差。
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window reaches up to RADIUS pixels on each side and is clipped at the edges,
                // so count is 17 in the middle but only 9 at the first pixel.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = in[start + k * step];
                    // The unsigned shift keeps alpha in 0..255 even for opaque pixels, whose top
                    // bit is set.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    count++;
                }
                // Each channel is averaged on its own and then packed back into one ARGB int.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
