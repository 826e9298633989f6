package com.miritor.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.miritor.calvavex.R;

/**
 * Asks to confirm a deletion with the given message. Delete calls onDeleteClick; Cancel, or
 * backing out while cancelable, calls onCancelClick.
 */
public class RemoveConfirmDialog extends DialogFragment {

    final String TAG = RemoveConfirmDialog.class.getSimpleName();
    private final String message;
    private final OnClickListener listener;

    public RemoveConfirmDialog(String message, RemoveConfirmDialog.OnClickListener listener) {
        this.message = message;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.btn_delete, (dialog, which) -> listener.onDeleteClick())
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> listener.onCancelClick())
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onCancelClick();
    }

    public interface OnClickListener {
        void onDeleteClick();

        void onCancelClick();
    }

    public void show(FragmentManager fm) {
        show(fm, TAG);
    }
}
