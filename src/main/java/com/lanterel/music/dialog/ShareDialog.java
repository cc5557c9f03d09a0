/*
 * Builds a share dialog from the values newInstance stores in the fragment arguments. The dialog
 * shows the title and the text plus link, and the positive button sends a plain-text ACTION_SEND
 * through the system chooser.
 */
package com.lanterel.music.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.lanterel.music.R;

/**
 * 分享歌曲：显示标题与分享文字，点"分享"用系统分享（text/plain）发出文字、应用链接和试听链接。
 */
public class ShareDialog extends DialogFragment {

    public static ShareDialog newInstance(String title, String text, String url, String thumb, String musicUrl) {
        ShareDialog dialog = new ShareDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putString("url", url);
        args.putString("musicUrl", musicUrl);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When the arguments are missing, an empty Bundle is used, so every getString below
        // returns its default instead of failing.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final String title = args.getString("title", "");
        // The visible message is the text and url joined by a newline, and missing keys become
        // empty strings; for example, text "Song" and url "U" give "Song\nU".
        final String body = args.getString("text", "") + "\n" + args.getString("url", "");
        String musicUrl = args.getString("musicUrl");
        // The listen line is added only to the shared text, not to the dialog message, and only
        // when musicUrl is non-empty.
        final String content = TextUtils.isEmpty(musicUrl) ? body
                : body + "\n" + getString(R.string.share_dialog_listen, musicUrl);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(R.string.share_dialog_button, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    // The shared text starts with a title line and then the content, so a target
                    // that reads only EXTRA_TEXT still receives the title.
                    intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + content);
                    // createChooser makes the system show its picker each time, titled with the
                    // share button's label.
                    startActivity(Intent.createChooser(intent, getString(R.string.share_dialog_button)));
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
