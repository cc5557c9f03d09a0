/*
 * Shows a new-version prompt whose force flag and description travel in the fragment arguments.
 * onCreateDialog builds the buttons with no listeners, and onStart replaces their click handling.
 * The positive button calls nextDialog and closes the dialog only when it is not forced. The
 * negative button hands the close to the callback when one is set. A forced dialog cannot be
 * canceled by back or an outside touch, and its negative button reads quit instead of later.
 */
package com.lanterel.music.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanterel.music.R;

/**
 * 新版本提示。"立即更新" 回调 nextDialog()，取消回调 dismissDialog()；强制更新时不可取消，点更新后也不关闭。
 */
public class UpdateDialog extends DialogFragment {
    private static final String KEY_FORCE = "force";
    private static final String KEY_DESC = "desc";
    /**
     * The callback is set by the caller after creation and is not kept in the arguments. When the
     * system recreates the fragment, this field is null and both buttons skip the callback.
     */
    private DismissCallback mCallback;

    public interface DismissCallback {
        void dismissDialog();

        void nextDialog();
    }

    public static UpdateDialog newInstance(boolean force, String desc) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FORCE, force);
        args.putString(KEY_DESC, desc);
        dialog.setArguments(args);
        // Cancelable is set on the instance itself; with force true, back and outside touches do
        // not close the dialog.
        dialog.setCancelable(!force);
        return dialog;
    }

    public void setDismissCallback(DismissCallback callback) {
        mCallback = callback;
    }

    private boolean isForce() {
        // Missing arguments count as not forced.
        return getArguments() != null && getArguments().getBoolean(KEY_FORCE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String desc = getArguments() == null ? null : getArguments().getString(KEY_DESC);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.update_dialog_title)
                .setMessage(desc == null ? "" : desc)
                .setPositiveButton(R.string.update_dialog_ok, null)
                .setNegativeButton(isForce() ? R.string.update_dialog_quit : R.string.update_dialog_later, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 按钮监听在这里替换，AlertDialog 就不会在点击后自行关闭
        AlertDialog dialog = (AlertDialog) getDialog();
        // The buttons exist only after the dialog is shown, which is why this code runs in onStart
        // after super.onStart.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.nextDialog();
            }
            // In forced mode the dialog stays open after nextDialog, so the user cannot get past
            // it.
            if (!isForce()) {
                dismiss();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
            if (mCallback != null) {
                // When a callback is set, it decides whether the dialog closes; this handler does
                // not dismiss it.
                mCallback.dismissDialog();
            } else {
                dismiss();
            }
        });
    }
}
