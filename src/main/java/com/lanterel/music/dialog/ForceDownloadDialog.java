/*
 * A ConfirmDialog built on the force-download layout. Its message text view is looked up once in
 * the constructor, and touching outside the dialog never closes it.
 */
package com.lanterel.music.dialog;

import android.content.Context;
import android.widget.TextView;

import com.lanterel.music.R;

/**
 * 强制更新提示：点外部不消失，只能通过按钮关闭。
 */
public class ForceDownloadDialog extends ConfirmDialog {
    private TextView mMessage;

    public ForceDownloadDialog(Context context) {
        super(context, R.layout.dialog_force_download);
        mMessage = (TextView) findViewById(R.id.tv_dialog_message);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }
}
