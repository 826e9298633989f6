/*
 * Shows a non-cancelable delete confirmation anchored at the bottom of the screen, with a
 * transparent window and no dimming behind it. Each button reports to an optional listener and
 * then dismisses the dialog. The listener lives only in a constructor field, so a dialog the
 * framework recreates through the no-argument constructor has no listener, and its buttons just
 * close it.
 */
package com.miritor.ui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.miritor.calvavex.R;

public class RemoveDialog extends DialogFragment {

    final String TAG = RemoveDialog.class.getSimpleName();
    private final OnClickListener listener;

    public RemoveDialog() {
        this(null);
    }

    public RemoveDialog(RemoveDialog.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_delete, container);
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back presses and outside taps cannot close it, so the two buttons are the only exits.
        setCancelable(false);
        v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onDeleteClick();
                // Lets the click dismiss the dialog even after the host has saved its state, where
                // plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onCancelClick();
                dismissAllowingStateLoss();
            }
        });
        return v;
    }

    public interface OnClickListener {
        void onDeleteClick();

        void onCancelClick();
    }

    /**
     * Uses the class simple name as the fragment tag.
     */
    public void show(FragmentManager fm) {
        show(fm, TAG);
    }
}
