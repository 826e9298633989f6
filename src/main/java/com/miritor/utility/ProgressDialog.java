package com.miritor.utility;

import android.app.Activity;
import android.content.Context;

/**
 * One shared "please wait" spinner: showProgressDialog opens it over a screen, hideProgressDialog
 * closes it (and does nothing when none is open).
 */
public class ProgressDialog {

    private static ProgressDialog handler;
    private android.app.ProgressDialog dialog;

    public static ProgressDialog defaultHandler() {
        if (handler == null) handler = new ProgressDialog();
        return handler;
    }

    public void showProgressDialog(Context context) {
        hideProgressDialog();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) return;
        dialog = new android.app.ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void hideProgressDialog() {
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        dialog = null;
    }
}
