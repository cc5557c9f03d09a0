/*
 * Shows a titled AlertDialog whose rows come from an array resource and passes the tapped row
 * index to the given listener; a null context shows nothing.
 */
package com.lanterel.music.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ArrayRes;
import android.support.v7.app.AlertDialog;

/**
 * 带标题的列表对话框，列表项来自数组资源。
 */
public class CustomAlertDialog {

    public static void show(Context context, CharSequence title, @ArrayRes int arrayRes,
                            DialogInterface.OnClickListener listener) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(arrayRes, listener)
                .show();
    }
}
