/*
 * Builds a custom-view AlertDialog from dialog_popup. Its text, title, button labels and colours
 * come from fields set by the constructors and setters. Text fields, flag and isSingleBtn are
 * written to the saved-state bundle and read back in onCreate. Content is fixed when
 * onCreateDialog runs, so setters must be called before the dialog is shown. Button labels are
 * settled in three steps: the layout's defaults, then the single-button or "Phone" labels, then
 * okButtonString and cancelButtonString on top.
 */
package com.miritor.utility;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.miritor.calvavex.R;

/**
 * Confirmation dialog built on dialog_popup. The yes button dismisses the dialog and then runs the
 * action; the no button only dismisses it. In single-button mode only an OK button is shown.
 */
public class MavAlertDialog extends DialogFragment {

    /**
     * Shown above the message only when non-empty. Set by setTitle, or from a non-style flag.
     */
    private String title;
    private String message;
    /**
     * Null or empty means only the message is shown.
     */
    private String boldText;
    /**
     * Overrides the yes button's label whatever the flag set. Null keeps the earlier label.
     */
    private String okButtonString;
    /**
     * Overrides the no button's label. Null keeps the earlier label.
     */
    private String cancelButtonString;
    /**
     * Runs after dismissal when yes or OK is pressed. Null means the button only dismisses.
     */
    private Runnable func;
    /**
     * Styles the dialog: "Phone" relabels the buttons as call/cancel; "Lost Notification",
     * "Found Notification" and "Update your detail" colour a single-button dialog. Any other
     * non-empty value is shown as the title.
     */
    private String flag = "";
    /**
     * When true, the no button is hidden and yes is labelled OK.
     */
    private boolean isSingleBtn = false;

    /**
     * The fragment framework recreates the dialog through this constructor. The fields then come
     * from the saved bundle.
     */
    public MavAlertDialog() {
    }

    public MavAlertDialog(String message) {
        this.message = message;
    }

    public MavAlertDialog(String message, Runnable okRunnable) {
        this.message = message;
        this.func = okRunnable;
    }

    /**
     * The second text is shown in bold under the message.
     */
    public MavAlertDialog(String message, String boldText, Runnable okRunnable) {
        this.message = message;
        this.boldText = boldText;
        this.func = okRunnable;
    }

    public MavAlertDialog(boolean isSingleBtn, String flag, String message, Runnable okRunnable) {
        this.isSingleBtn = isSingleBtn;
        // A null flag becomes "", so the equals checks in onCreateDialog never see null.
        this.flag = flag == null ? "" : flag;
        this.message = message;
        this.func = okRunnable;
        // Example: flag "Delete photo?" is not a style flag, so it becomes the title. Flag "Phone"
        // styles the buttons and leaves the title unset.
        if (!this.flag.isEmpty() && !isStyleFlag(this.flag)) {
            this.title = this.flag;
        }
    }

    /**
     * Exact, case-sensitive match against the four style values.
     */
    private static boolean isStyleFlag(String flag) {
        return flag.equals("Phone") || flag.equals("Lost Notification")
                || flag.equals("Found Notification") || flag.equals("Update your detail");
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOkRunnable(Runnable func) {
        this.func = func;
    }

    public void setOkButton(String okButton) {
        okButtonString = okButton;
    }

    public void setCancelButton(String cancelButton) {
        cancelButtonString = cancelButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            boldText = savedInstanceState.getString("boldText");
            okButtonString = savedInstanceState.getString("okButtonString");
            cancelButtonString = savedInstanceState.getString("cancelButtonString");
            // The "" default keeps flag non-null when the key is absent.
            flag = savedInstanceState.getString("flag", "");
            isSingleBtn = savedInstanceState.getBoolean("isSingleBtn");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putString("boldText", boldText);
        outState.putString("okButtonString", okButtonString);
        outState.putString("cancelButtonString", cancelButtonString);
        outState.putString("flag", flag);
        outState.putBoolean("isSingleBtn", isSingleBtn);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Inflated with no parent, because the AlertDialog supplies one. Needs the fragment to be
        // attached to an activity.
        View dialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_popup, null);
        LinearLayout linearLayout = dialog.findViewById(R.id.llt_parent_layout);

        final TextView text = dialog.findViewById(R.id.txtPopupMessage);
        // Lets links inside the message respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        if (TextUtils.isEmpty(boldText)) {
            text.setText(message);
        } else {
            // Example: message "Remove?" with boldText "Photo 3" becomes "Remove?\nPhoto 3". start
            // is 8, so only "Photo 3" is bold. A null message becomes empty.
            SpannableStringBuilder sb = new SpannableStringBuilder(message == null ? "" : message);
            sb.append("\n");
            int start = sb.length();
            sb.append(boldText);
            sb.setSpan(new StyleSpan(Typeface.BOLD), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(sb);
        }
        text.setTypeface(global.FONT_MULI);
        text.setLinksClickable(true);

        if (!TextUtils.isEmpty(title)) {
            TextView txtTitle = dialog.findViewById(R.id.txtPopupTitle);
            txtTitle.setText(title);
            txtTitle.setTypeface(global.FONT_MULI, Typeface.BOLD);
            // The title view is made visible only when there is a title. Otherwise it keeps the
            // layout's visibility.
            txtTitle.setVisibility(View.VISIBLE);
        }

        Button yesBtn = dialog.findViewById(R.id.btnPopupYes);
        yesBtn.setOnTouchListener(new TouchOnHighlight(yesBtn));
        yesBtn.setTypeface(global.FONT_MULI);
        yesBtn.setOnClickListener(v -> {
            // func runs only after the dialog is dismissed, so anything it opens is not covered by
            // this dialog.
            getDialog().dismiss();
            if (func != null) func.run();
        });

        Button noBtn = dialog.findViewById(R.id.btnPopupNo);
        // Single-button mode recolours the background and text only for the three colour flags.
        // Other flags keep the layout's colours.
        if (isSingleBtn) {
            yesBtn.setText(getResources().getString(R.string.ok_btn));
            noBtn.setVisibility(View.GONE);
            if (flag.equals("Lost Notification")) {
                linearLayout.setBackgroundColor(ContextCompat.getColor(dialog.getContext(), R.color.yellowBtn));
                text.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.black));
            } else if (flag.equals("Found Notification")) {
                linearLayout.setBackgroundColor(ContextCompat.getColor(dialog.getContext(), R.color.blueBtn));
                text.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.white));
            } else if (flag.equals("Update your detail")) {
                linearLayout.setBackgroundColor(ContextCompat.getColor(dialog.getContext(), R.color.premium_maroon_btn));
                text.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.white));
            }
        } else {
            // "Phone" changes labels only in two-button mode. In single-button mode it has no
            // effect.
            if (flag.equals("Phone")) {
                yesBtn.setText(getResources().getString(R.string.call_btn));
                noBtn.setText(getResources().getString(R.string.cancel_btn));
            }
            noBtn.setVisibility(View.VISIBLE);
            noBtn.setOnTouchListener(new TouchOnHighlight(noBtn));
            noBtn.setTypeface(global.FONT_MULI);
            // The no button never runs func.
            noBtn.setOnClickListener(v -> getDialog().dismiss());
        }

        // Custom labels are applied last, so they win over both the defaults and the flag labels.
        // In single-button mode a cancel label lands on the hidden button.
        if (okButtonString != null) yesBtn.setText(okButtonString);
        if (cancelButtonString != null) noBtn.setText(cancelButtonString);

        builder.setView(dialog);
        return builder.create();
    }
}
