package com.miritor.calvavex;

import android.content.Context;
import android.content.Intent;

import com.miritor.ui.notification.NotificationsManager;

/**
 * Shows a pushed text in a dialog: the open main menu shows it itself, and while the app is in
 * the background BWmyAlertActivity shows it over the screen in front.
 */
public final class CommonUtilities {

    public static final String DISPLAY_MESSAGE_ACTION = "com.calvavex.miritor.DISPLAY_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    public static void displayMessage(Context context, String message) {
        if (NotificationsManager.inBackground()) {
            Intent alert = new Intent(context, BWmyAlertActivity.class);
            alert.putExtra("push_message", message);
            alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alert);
            return;
        }
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
