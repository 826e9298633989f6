/*
 * Shows a SpannableString message in a dialog that has no title bar and a transparent window, with
 * clickable link spans. The message is passed to the constructor, written to the saved state
 * bundle and read back in onCreate. That lets it survive recreation, when the framework rebuilds
 * the fragment through the empty constructor.
 */
package com.miritor.petlog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miritor.calvavex.R;

public class CustomAlertDialog extends DialogFragment {

    SpannableString message;

    /**
     * The framework needs this empty constructor to recreate the fragment, and message is then
     * restored from the saved state.
     */
    public CustomAlertDialog() {
    }

    public CustomAlertDialog(SpannableString message) {
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Without this step, a recreated dialog would show nothing, because message is only
            // set by the other constructor.
            message = new SpannableString(savedInstanceState.getCharSequence("message"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("message", message);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.alert_layout, container, false);
        // Drops the title bar and makes the window background transparent, so only the
        // alert_layout content is visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvMessage = view.findViewById(R.id.tv_message);

        tvMessage.setText(message);
        // Without LinkMovementMethod, link spans in the message would appear but could not be
        // tapped.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        return view;


    }

}
