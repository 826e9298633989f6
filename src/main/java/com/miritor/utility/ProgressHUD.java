/*
 * Builds a floating progress panel entirely in code: a translucent dark rounded vertical layout
 * holding a spinner, a hidden check mark and a hidden message line, inside a title-less dialog
 * with a transparent window. The static show factory configures and displays one in a single call.
 * setMessage toggles the message line, and setSuccess replaces the spinner with the mark in the
 * same panel.
 */
package com.miritor.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small rounded progress panel with an optional message. setSuccess swaps the spinner for a check
 * mark; callers dismiss it themselves.
 */
public class ProgressHUD extends Dialog {

    private ProgressBar spinner;
    private TextView mark;
    private TextView messageView;

    public ProgressHUD(Context context) {
        super(context);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are written in dp and scaled by density, so on a density-2 screen the padding is
        // 40 px and the corner radius is 20 px.
        int pad = (int) (20 * density);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // An alpha byte of 0xCC is 204 of 255, which gives black at about 80 percent opacity.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(10 * density);
        panel.setBackground(bg);

        spinner = new ProgressBar(context);
        mark = new TextView(context);
        mark.setText("\u2713");
        mark.setTextColor(Color.WHITE);
        // A float text size is taken in scaled pixels, so the mark follows the user's font-size
        // setting.
        mark.setTextSize(36);
        mark.setVisibility(View.GONE);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTypeface(global.FONT_MULI);
        messageView.setVisibility(View.GONE);

        panel.addView(spinner);
        panel.addView(mark);
        panel.addView(messageView);
        setContentView(panel);
        if (getWindow() != null) {
            // This clears the default dialog background so that only the rounded panel shows,
            // centred in the window.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().getAttributes().gravity = Gravity.CENTER;
        }
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD hud = new ProgressHUD(context);
        // Only the spinner's indeterminate mode is set here; this class never sets a progress
        // value.
        hud.spinner.setIndeterminate(indeterminate);
        hud.setMessage(message);
        hud.setCancelable(cancelable);
        hud.setOnCancelListener(cancelListener);
        hud.show();
        return hud;
    }

    public void setMessage(CharSequence message) {
        // Null, empty and whitespace-only messages all hide the line, so "  " leaves only the
        // spinner visible; any other text is shown as given, without trimming.
        boolean empty = message == null || TextUtils.isEmpty(message.toString().trim());
        messageView.setText(empty ? "" : message);
        messageView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public void setSuccess() {
        spinner.setVisibility(View.GONE);
        mark.setVisibility(View.VISIBLE);
    }
}
