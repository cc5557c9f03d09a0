/*
 * A ConfirmDialog on the single-input layout whose message is read from and written to its
 * EditText.
 */
package com.lanterel.music.dialog;

import android.content.Context;
import android.widget.EditText;

import com.lanterel.music.R;

/**
 * 单行输入对话框：message 即输入框中的文字。
 */
public class SingleInputDialog extends ConfirmDialog {
    private EditText mInput;

    public SingleInputDialog(Context context) {
        super(context, R.layout.dialog_single_input);
        mInput = (EditText) findViewById(R.id.et_dialog_input);
    }

    public String getMessage() {
        // Surrounding whitespace is trimmed, so input made only of spaces reads back as an empty
        // string.
        return mInput.getText().toString().trim();
    }

    public void setMessage(String message) {
        mInput.setText(message);
        // Moves the cursor to just after the last character of the new text.
        mInput.setSelection(mInput.length());
    }
}
