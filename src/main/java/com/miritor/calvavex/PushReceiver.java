package com.miritor.calvavex;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.miritor.utility.global;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets Parse's base receiver handle the push first, then sets the global unread flags from "type".
 * onPushOpen routes a tapped push to a screen by uri or type.
 */
public class PushReceiver extends ParsePushBroadcastReceiver {
    public static final String PARSE_JSON_CHANNEL_KEY = "com.parse.Channel";
    public static final String PARSE_EXTRA_DATA_KEY = "com.parse.Data";
    public static final String ACTION = "com.miritor.calvavex.MESSAGE";
    private static final String LOG_TAG = "PushReceiver";
    /**
     * Always 1, so each bark notification from this class replaces the previous one.
     */
    int mNotificationId = 1;
    NotificationCompat.Builder mBuilder;
    Uri notifySound;
    Intent resultIntent;

    @Override
    protected Class<? extends Activity> getActivity(Context context, Intent intent) {
        Log.v(LOG_TAG, "getActivity called");


        return super.getActivity(context, intent);
    }

    @Override
    public void onPushReceive(Context context, Intent intent) {
        super.onPushReceive(context, intent);

        try {
            // getString("alert") throws JSONException when the key is absent, which skips every
            // flag update below.
            JSONObject jsonObject = new JSONObject(intent.getStringExtra(PARSE_EXTRA_DATA_KEY));
            String data = jsonObject.getString("alert");
            Log.v("PUSH", data);

            // optString returns "" for a missing type, so no branch matches and no flag is set.
            String typeNotify = jsonObject.optString("type");

            if (typeNotify.equals("message")) {
                global.thereMessages = true;
            } else if (typeNotify.equals("bark")) {
                global.thereBarks = true;
                // Only bark pushes post a notification from this class.
                generatePush(context, data);
            } else if (typeNotify.equals("request")) {
                global.thereRequest = true;
            } else if (typeNotify.equals("notify")) {
                global.thereNotify = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void generatePush(Context context, String data) {
        notifySound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText(data)
                        .setContentTitle("Calvavex")
                        .setSound(Uri.parse("android.resource://com.miritor.calvavex/"+R.raw.tring))
                        .setAutoCancel(true);
        // Creates an explicit intent for an Activity in your app
        resultIntent = new Intent(context, BWmessagesActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every bark and
        // refreshes its extras.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mNotificationId allows you to update the notification later on.
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

    @Override
    public void onPushOpen(Context context, Intent intent) {
        // Records the app open with Parse analytics before routing.
        ParseAnalytics.trackAppOpened(intent);

        String uri = null;
        String typeNotify = null;
        try {
            JSONObject jsonObject = new JSONObject(intent.getStringExtra(PARSE_EXTRA_DATA_KEY));
            Log.v("PARSE", jsonObject.toString());

            // A missing "uri" yields "", which falls through to the type checks.
            uri = jsonObject.optString("uri");
            typeNotify = jsonObject.optString("type");
        } catch (JSONException e) {
            Log.v("com.parse.ParsePushReceiver", "Unexpected JSONException when receiving push data: ", e);
        }

        // cls only supplies the parent back stack placed under the routed activity.
        Class<? extends Activity> cls = getActivity(context, intent);
        Intent activityIntent = null;
        if (uri != null && !uri.equals("")) {
            activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            activityIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        } else if (global.myId.equals("")) {
            activityIntent = new Intent(context, BWbauwowAccountActivity.class);
        } else if (typeNotify.equals("message")) {
            global.thereMessages = true;
            activityIntent = new Intent(context, BWmessagesActivity.class);
        } else if (typeNotify.equals("bark")) {
            global.thereBarks = true;
            activityIntent = new Intent(context, BWmessagesActivity.class);
        } else if (typeNotify.equals("request")) {
            global.thereRequest = true;
            activityIntent = new Intent(context, BWpackRequestActivity.class);
        } else if (typeNotify.equals("notify")) {
            global.thereNotify = true;
            activityIntent = new Intent(context, BWmainMenuActivity.class);
        } else {
            activityIntent = new Intent(context, BWmainMenuActivity.class);
        }

        // Copies all push extras, including the raw data JSON, onto the target intent.
        activityIntent.putExtras(intent.getExtras());
        // Builds a back stack from cls's declared parents, so Back goes to a parent screen instead
        // of leaving the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Create a new task from the newIntent, add the intent to a new stack of
            // Activities and then start them all.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(cls);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(activityIntent);
            stackBuilder.startActivities();
        } else {
            // Starting from a receiver context needs NEW_TASK.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(activityIntent);
        }
    }
}
