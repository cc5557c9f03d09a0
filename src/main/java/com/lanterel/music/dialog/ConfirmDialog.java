/*
 * Base dialog with a title and yes and no buttons. The constructor drops the window title, sets
 * the subclass's layout and finds the three views by id, so the layout must contain them. Callers
 * then set the title and each button's text and callback.
 */
package com.lanterel.music.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanterel.music.R;

/**
 * 标题 + 内容 + 确定/取消两个按钮的对话框基类；布局需含 tv_dialog_title、btn_dialog_yes、btn_dialog_no。
 */
public abstract class ConfirmDialog extends Dialog {
    private TextView mTitle;
    private Button mYes;
    private Button mNo;

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    /**
     * Package-private, so only dialogs in this package can extend it.
     */
    ConfirmDialog(Context context, @LayoutRes int layout) {
        super(context);
        // The window feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        mTitle = (TextView) findViewById(R.id.tv_dialog_title);
        mYes = (Button) findViewById(R.id.btn_dialog_yes);
        mNo = (Button) findViewById(R.id.btn_dialog_no);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the layout's own title view, since the window title bar is turned off.
        mTitle.setText(title);
    }

    /** 确定按钮：文字为 null 时保留默认文字。 */
    public void setYesOnclickListener(String text, final onYesOnclickListener listener) {
        if (text != null) {
            mYes.setText(text);
        }
        mYes.setOnClickListener(v -> {
            // A null listener leaves the button doing nothing. Clicking does not dismiss the
            // dialog here, so the listener must do that if needed.
            if (listener != null) {
                listener.onYesClick();
            }
        });
    }

    /** 取消按钮：文字为 null 时保留默认文字。 */
    public void setNoOnclickListener(String text, final onNoOnclickListener listener) {
        if (text != null) {
            mNo.setText(text);
        }
        mNo.setOnClickListener(v -> {
            // Same as the yes button: a null listener makes the click do nothing, and dismissing
            // is left to the listener.
            if (listener != null) {
                listener.onNoClick();
            }
        });
    }
}
