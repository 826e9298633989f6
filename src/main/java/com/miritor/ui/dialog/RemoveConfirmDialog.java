/*
 * Shows an AlertDialog with a delete or cancel choice and passes the user's answer to a listener
 * given at construction. The message is kept across recreation through the saved-state bundle,
 * under the key "message". Show it with show(fm), which tags the fragment with the class's simple
 * name.
 */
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
    private String message;
    private final OnClickListener listener;

    /**
     * Delegates with nulls, so message and listener both start null. Every listener call below
     * checks for null.
     */
    public RemoveConfirmDialog() {
        this(null, null);
    }

    public RemoveConfirmDialog(String message, RemoveConfirmDialog.OnClickListener listener) {
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation. On recreation, the saved message replaces the one from the
        // constructor.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // AlertDialog buttons dismiss the dialog rather than cancel it, so pressing Cancel calls
        // onCancelClick once, from the negative button, and onCancel below does not fire for it.
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.btn_delete, (dialog, which) -> {
                    if (listener != null) listener.onDeleteClick();
                })
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                    if (listener != null) listener.onCancelClick();
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached by back press or an outside touch while cancelable, not by the two buttons.
        if (listener != null) listener.onCancelClick();
    }

    public interface OnClickListener {
        void onDeleteClick();

        void onCancelClick();
    }

    /**
     * TAG lets findFragmentByTag locate this dialog by the class's simple name.
     */
    public void show(FragmentManager fm) {
        show(fm, TAG);
    }
}
