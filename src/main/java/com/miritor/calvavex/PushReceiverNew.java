/*
 * Turns a push intent that carries JSON under com.parse.Data into a system notification. onReceive
 * reads the alert text and the type. For each type it sets a global flag, a target activity, a
 * fixed notification id and a counter. Only when a Parse user is logged in does it broadcast the
 * text through CommonUtilities.displayMessage and call generatePush. The two methods share
 * resultIntent, mNotificationId and notifySound through instance fields, which onReceive must set
 * before generatePush reads them.
 */
package com.miritor.calvavex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.miritor.ui.notification.NotificationChannels;
import com.miritor.ui.notification.NotificationsManager;
import com.miritor.utility.global;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiverNew extends BroadcastReceiver {
    public static final String PARSE_JSON_CHANNEL_KEY = "com.parse.Channel";
    public static final String PARSE_EXTRA_DATA_KEY = "com.parse.Data";
    public static final String ACTION = "com.miritor.calvavex.MESSAGE";
    private static final String LOG_TAG = "PushReceiverNew";
    int mNotificationId = 1;
    NotificationCompat.Builder mBuilder;
    Uri notifySound;
    Intent resultIntent;

    /**
     * These static counts last across receiver instances for the life of the process, and nothing
     * here resets them. numNotifiche holds the count for the type just received and becomes the
     * notification's badge number.
     */
    public static int numMessages = 0;
    public static int numBarks = 0;
    public static int numRequest = 0;
    public static int numNotify = 0;
    public static int numOther = 0;
    public static int numNotifiche = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            JSONObject jsonObject = new JSONObject(intent.getStringExtra(PARSE_EXTRA_DATA_KEY));
            // If the JSON has no alert, getString throws JSONException, which is caught below, so
            // neither counters nor flags change and no notification is posted.
            String data = jsonObject.getString("alert");
            Log.v("PUSH", data);
            notifySound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // optString returns an empty string when type is missing, so such pushes fall to the
            // final branch with id 5.
            String typeNotify = jsonObject.optString("type");
            if (typeNotify.equals("message")) {
                global.thereMessages = true;
                resultIntent = new Intent(context, BWmessagesActivity.class);
                // A fixed id per type means each new push replaces the previous notification of
                // its type. For example, two messages and then one bark leave id 1 showing 2 and
                // id 2 showing 1.
                mNotificationId = 1;
                numMessages++;
                numNotifiche = numMessages;
            } else if (typeNotify.equals("bark")) {
                global.thereBarks = true;
                resultIntent = new Intent(context, BWmessagesActivity.class);
                // Barks play the bundled tring sound instead of the default notification sound.
                notifySound = Uri.parse("android.resource://com.miritor.calvavex/"+R.raw.tring);
                mNotificationId = 2;
                numBarks++;
                numNotifiche = numBarks;
            } else if (typeNotify.equals("request")) {
                global.thereRequest = true;
                resultIntent = new Intent(context, BWpackRequestActivity.class);
                mNotificationId = 3;
                numRequest++;
                numNotifiche = numRequest;
            } else if (typeNotify.equals("notify")) {
                global.thereNotify = true;
                resultIntent = new Intent(context, BWmainMenuActivity.class);
                mNotificationId = 4;
                numNotify++;
                numNotifiche = numNotify;
            } else {
                resultIntent = new Intent(context, BWmainMenuActivity.class);
                mNotificationId = 5;
                numOther++;
                numNotifiche = numOther;
            }
            // The counters and global flags above are updated even when no user is logged in. Only
            // the display and the notification depend on the login.
            if (ParseUser.getCurrentUser() != null) {
                CommonUtilities.displayMessage(context, data);
                generatePush(context, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void generatePush(Context context, String data) {
        // The app's channels are created by NotificationsManager on its first use.
        NotificationsManager.getInstance();
        mBuilder =
                new NotificationCompat.Builder(context, NotificationChannels.DEFAULT.getId())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText(data)
                        .setContentTitle("Calvavex")
                        .setSound(notifySound)
                        .setAutoCancel(true)
                        .setNumber(numNotifiche)
                        .setVibrate(new long[]{500});

        // With FLAG_UPDATE_CURRENT, a later push to the same activity reuses the existing
        // PendingIntent and updates its intent. FLAG_IMMUTABLE is required when targeting Android
        // 12 and later.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mNotificationId allows you to update the notification later on.
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }
}
