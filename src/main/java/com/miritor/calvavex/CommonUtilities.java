package com.miritor.calvavex;

import android.content.Context;
import android.content.Intent;

/**
 * Hands a pushed text to the open main menu, which shows it in a dialog.
 */
public final class CommonUtilities {

    public static final String DISPLAY_MESSAGE_ACTION = "com.calvavex.miritor.DISPLAY_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
