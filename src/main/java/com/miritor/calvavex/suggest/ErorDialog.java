/*
 * Shows an error message from a string resource, with an optional title, in an AlertDialog built
 * from a custom layout. The OK button dismisses the dialog and then runs an optional callback. The
 * message and title are saved to the instance state and restored in onCreate. The callback is not
 * saved, so after the dialog is recreated the button only dismisses it.
 */
package com.miritor.calvavex.suggest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.miritor.calvavex.R;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;

public class ErorDialog extends DialogFragment {

    /**
     * Run after the dialog is dismissed; it is not kept across recreation.
     */
    private Runnable func;

    @StringRes
    private int message;
    private String title;

    /**
     * Used when the system recreates the fragment, in which case message and title come from the
     * saved state.
     */
    public ErorDialog() {
    }

    /**
     * message is a string resource id.
     */
    public ErorDialog(@StringRes int message, Runnable func) {
        this.message = message;
        this.func = func;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The values are restored only on recreation; on first creation the constructor values are
        // used.
        if (savedInstanceState != null) {
            message = savedInstanceState.getInt("message");
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("message", message);
        outState.putString("title", title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View popView = getActivity().getLayoutInflater().inflate(R.layout.error_dialog, null);
        TextView errorText = popView.findViewById(R.id.txtPopupMessage);
        // LinkMovementMethod together with setLinksClickable lets links in the message text
        // respond to taps.
        errorText.setMovementMethod(LinkMovementMethod.getInstance());
        errorText.setText(message);
        errorText.setTypeface(global.FONT_MULI);
        errorText.setLinksClickable(true);

        // The title view is shown only when a title was set; otherwise the layout's default
        // visibility stays.
        if (title != null) {
            TextView errorTitle = popView.findViewById(R.id.txtPopupTitle);
            errorTitle.setText(title);
            errorTitle.setTypeface(global.FONT_MULI);
            errorTitle.setVisibility(View.VISIBLE);
        }

        Button btnPopupYes = (Button) popView.findViewById(R.id.btnPopupYes);
        btnPopupYes.setOnTouchListener(new TouchOnHighlight(btnPopupYes));
        btnPopupYes.setTypeface(global.FONT_MULI);
        btnPopupYes.setOnClickListener(v -> {
            getDialog().dismiss();
            if (func != null) func.run();
        });
        builder.setView(popView);

        return builder.create();
    }
}
