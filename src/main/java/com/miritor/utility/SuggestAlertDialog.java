/*
 * Builds a popup dialog from a custom layout that shows a message, an optional title and a confirm
 * button. Pressing confirm dismisses the dialog, runs the stored Runnable, then calls the
 * listener's close. onCreateDialog reads the fields only when it builds the dialog, so callers
 * must set text and actions beforehand, through the setters or the three-argument constructor.
 */
package com.miritor.utility;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.miritor.calvavex.R;
import com.miritor.calvavex.suggest.BWsuggestActivity;

public class SuggestAlertDialog extends DialogFragment {

    private String title;
    private String message;
    private String okButtonString;
    private String cancelButtonString;
    private  Runnable func;
    /**
     * Empty rather than null, so the equals checks in onCreateDialog never see null. In
     * single-button mode it picks colours; otherwise "Phone" changes the button labels.
     */
    private String flag="";
    private boolean isSingleBtn=false;
    private boolean isOnlyPositiveBtn=false;
    private BWsuggestActivity.DialogInterface listener;

    /**
     * With this constructor, message, runnable and listener stay null, so the confirm button only
     * dismisses unless setOkRunnable is called.
     */
    public SuggestAlertDialog() {
    }

    public SuggestAlertDialog(String message, Runnable okRunnable,BWsuggestActivity.DialogInterface listener) {
        this.message = message;
        this.func = okRunnable;
        this.listener = listener;

    }



    /**
     * Setters only store values; a change made after the dialog is created is not shown until the
     * dialog is built again.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOkRunnable(Runnable func) {
        this.func = func;
    }

    public void setOkButton(String okButton)
    {
        okButtonString = okButton;
    }

    public void setCancelButton(String cancelButton)
    {
        cancelButtonString = cancelButton;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog = inflater.inflate(R.layout.dialog_popup, null);
        LinearLayout linearLayout = dialog.findViewById(R.id.llt_parent_layout);

        final TextView text = (TextView) dialog.findViewById(R.id.txtPopupMessage);
        // LinkMovementMethod lets link spans in the message respond to taps, and setLinksClickable
        // keeps them clickable.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(message);
        text.setTypeface(global.FONT_MULI);
        text.setLinksClickable(true);

        // Only a non-null title makes the title view visible and sets its text.
        if(title != null) {
            TextView txtTitle = dialog.findViewById(R.id.txtPopupTitle);
            txtTitle.setText(title);
            txtTitle.setTypeface(global.FONT_MULI);
            txtTitle.setVisibility(View.VISIBLE);
        }

        Button yesBtn = dialog.findViewById(R.id.btnPopupYes);
        yesBtn.setOnTouchListener(new TouchOnHighlight(yesBtn));
        yesBtn.setTypeface(global.FONT_MULI);
        // Dismissal comes first, then the Runnable, then the listener, so close runs after the
        // action has finished.
        yesBtn.setOnClickListener(v -> {
            getDialog().dismiss();
            if (func != null) func.run();
            if (listener != null) listener.close();
        });

        Button noBtn = dialog.findViewById(R.id.btnPopupNo);
        // The second button starts hidden, and single-button mode keeps it hidden.
        noBtn.setVisibility(View.GONE);

        // Single-button mode labels the confirm button with the OK string and colours the layout
        // by flag. A flag that matches none of the three names, including the empty default, only
        // sets black message text.
        if(isSingleBtn)
        {
            yesBtn.setText(getResources().getString(R.string.ok_btn));
            noBtn.setVisibility(View.GONE);
            if(flag.equals("Lost Notification")) {
                linearLayout.setBackgroundColor(ContextCompat.getColor(dialog.getContext(), R.color.yellowBtn));
                text.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.black));
            }
            else if(flag.equals("Found Notification")){
                linearLayout.setBackgroundColor(ContextCompat.getColor(dialog.getContext(), R.color.blueBtn));
                text.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.white));
            }
            else if(flag.equals("Update your detail")){
                linearLayout.setBackgroundColor(ContextCompat.getColor(dialog.getContext(), R.color.premium_maroon_btn));
                text.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.white));
            } else {
                text.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.black));
            }

        }
        else {
            // The cancel click below only dismisses; it runs neither the Runnable nor the
            // listener.
            if(!TextUtils.isEmpty(flag) && flag.equals("Phone"))
            {
                yesBtn.setText(getResources().getString(R.string.call_btn));
                noBtn.setText(getResources().getString(R.string.cancel_btn));
            }
            noBtn.setOnTouchListener(new TouchOnHighlight(noBtn));
            noBtn.setTypeface(global.FONT_MULI);
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });
        }

        // These are applied after the mode-specific labels, so custom texts win; for example,
        // setOkButton("Retry") replaces the OK or call label.
        if(okButtonString != null)
            yesBtn.setText(okButtonString);
        if(cancelButtonString != null)
            noBtn.setText(cancelButtonString);

        // The builder only wraps the inflated view, so the title and buttons come from the layout
        // rather than AlertDialog's own.
        builder.setView(dialog);

        return builder.create();
    }




}
