/*
 * Shows a short toast. When the anchor is visible, the toast is pinned to the top of the screen at
 * the anchor's vertical screen position.
 */
package com.lanterel.music.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * 显示在锚点控件顶部的短提示。
 */
public class MyToast {

    public static void showToast(Context context, String text, View anchor) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        if (anchor != null && anchor.isShown()) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // location[1] is the anchor's top edge in screen pixels and is used as the offset from
            // the top; for example, an anchor at y=400 puts the toast 400 px down.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1]);
        }
        toast.show();
    }
}
