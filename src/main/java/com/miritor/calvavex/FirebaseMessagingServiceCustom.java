/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed registration token is saved to private
 * preferences, and each data message becomes a system notification, changes to shared flags on
 * global, an in-app broadcast and, for barks, a sound. onMessageReceived reads body, type and
 * dog_id from the data map, then picks a per-type counter, channel and constant and hands them to
 * the NotificationsManager singleton. Global flags and the broadcast are touched only when dog_id
 * matches global.myDog, so messages about other dogs still notify but leave app state as it was.
 * The counters are static, so they last as long as the process and are shared with any code that
 * reads them.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.miritor.ui.notification.NotificationChannels;
import com.miritor.ui.notification.NotificationsManager;
import com.miritor.utility.global;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMessagingServiceCustom extends FirebaseMessagingService {

    public static final String TAG = "MyMessaging";

    // Notification count management
    public static int numNotifiche;
    public static int numOther = 0;
    public static int numRequest = 0;
    public static int numBarks = 0;
    public static int numMessages = 0;
    public static int numNotify = 0;

    // Broadcasted notification types
    public static final String PUSH_NOTIFICATION_BARKS = "barks";
    public static final String PUSH_NOTIFICATION_DAILY_BARK = "daily_bark";
    public static final String PUSH_NOTIFICATION_MESSAGES = "messages";
    public static final String PUSH_NOTIFICATION_FRIEND_REQUESTS = "friend_requests";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d(TAG, "Refreshed token: " + token);

        // The token is stored under the FCMToken key of the private FCM preferences file; apply()
        // updates the in-memory copy at once and writes to disk asynchronously.
        SharedPreferences prefs = getSharedPreferences("FCM", Context.MODE_PRIVATE);
        prefs.edit().putString("FCMToken", token).apply();
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "Received message");
        Map data = remoteMessage.getData();
        // getData() holds string keys and values, so the raw map is cast back to
        // Map<String,String>; this loop only logs every pair at verbose level.
        for (Map.Entry<String,String> entry : ((Map<String,String>) data).entrySet()) {
            Log.v(TAG, "entry " + entry.getKey() + " : " + entry.getValue());
        }

        // Any exception in the handling below, such as from comparing a null dog_id or reading an
        // unset global.myDog, is caught and printed, so the remaining steps for that message are
        // skipped and the callback still returns normally.
        try {
            String alert = (String) data.get("body");
            String type = (String) data.get("type");

            // A message lacking body or type produces no notification, no flag change and no
            // broadcast.
            if (alert != null && type != null) {

                String dog_id = (String) data.get("dog_id");
                // Each case follows one pattern: raise the type's flags if the message is for the
                // current dog, bump that type's own counter and pass it as the notification
                // number. Example: the third bark since the process started makes numBarks 3, so
                // numNotifiche is 3, while numMessages keeps its own separate count.
                switch (type) {
                    case "bark":
                        // Only the bark update flag ends up true here and the likes and pack flags
                        // are cleared, so the most recent typed message for this dog decides which
                        // update flag is set.
                        if(dog_id.equals(global.myDog.getDogid())) {
                            global.isLikesUpdate = false;
                            global.isBarkUpdate = true;
                            global.isPackUpdate = false;
                            global.thereBarks = true;
                            global.notifBottom = true;
                        }
                        Intent intentBarks = new Intent(getApplicationContext(), BWmainMenuActivity.class);
                        numBarks++;
                        numNotifiche = numBarks;
                        // The fourth argument differs per type (2 bark, 4 notify, 3 request, 1
                        // message, 5 other), and every notification opens BWmainMenuActivity.
                        NotificationsManager.getInstance().showNotification(alert, intentBarks, numNotifiche, 2,
                            NotificationChannels.BARK.getId());
                        break;
                    case "notify":
                        if(dog_id.equals(global.myDog.getDogid())) {
                            global.isLikesUpdate = true;
                            global.isBarkUpdate = false;
                            global.isPackUpdate = false;
                            global.thereNotify = true;
                            global.notifBottom = true;
                        }
                        Intent intentLikes = new Intent(getApplicationContext(), BWmainMenuActivity.class);
                        numNotify++;
                        numNotifiche = numNotify;
                        NotificationsManager.getInstance().showNotification(alert, intentLikes, numNotifiche, 4,
                            NotificationChannels.DAILY_BARKS.getId());
                        break;
                    case "request":
                        if(dog_id.equals(global.myDog.getDogid())) {
                            global.isLikesUpdate = false;
                            global.isBarkUpdate = false;
                            global.isPackUpdate = true;
                            global.thereRequest = true;
                            global.notifBottom = true;
                        }
                        Intent intentRequests = new Intent(getApplicationContext(), BWmainMenuActivity.class);
                        numRequest++;
                        numNotifiche = numRequest;
                        NotificationsManager.getInstance().showNotification(alert, intentRequests, numNotifiche, 3,
                            NotificationChannels.FRIEND_REQUEST.getId());
                        break;
                    case "message":
                        if(dog_id.equals(global.myDog.getDogid())) {
                            global.isLikesUpdate = false;
                            global.isBarkUpdate = false;
                            global.isPackUpdate = false;
                            global.thereMessages = true;
                            global.notifBottom = true;
                        }
                        Intent intentMessages = new Intent(getApplicationContext(), BWmainMenuActivity.class);
                        numMessages++;
                        numNotifiche = numMessages;
                        NotificationsManager.getInstance().showNotification(alert, intentMessages, numNotifiche, 1,
                            NotificationChannels.MESSAGE.getId());
                        break;
                    // Unknown types still notify on the default channel but change no flags.
                    default:
                        Intent intentother = new Intent(getApplicationContext(), BWmainMenuActivity.class);
                        numOther++;
                        numNotifiche = numOther;
                        NotificationsManager.getInstance().showNotification(alert, intentother, numNotifiche, 5,
                                NotificationChannels.DEFAULT.getId());
                        break;
                }

                // The outer check also passes when a there* flag was left true by an earlier
                // message, even for a default-type message; the inner dog_id check then decides
                // whether the broadcast is sent.
                if(global.notifBottom || global.thereNotify || global.thereRequest || global.thereBarks || global.thereMessages)
                if(dog_id.equals(global.myDog.getDogid())) {
                    // The counts arrive as strings under the same keys later used for the extras;
                    // an absent key gives a null extra rather than skipping the broadcast.
                    String barks = (String) data.get(PUSH_NOTIFICATION_BARKS);
                    String daily_bark = (String) data.get(PUSH_NOTIFICATION_DAILY_BARK);
                    String message = (String) data.get(PUSH_NOTIFICATION_MESSAGES);
                    String friend_request = (String) data.get(PUSH_NOTIFICATION_FRIEND_REQUESTS);
                    Log.d(TAG, "Received " + barks + " barks, " + daily_bark + " daily barks, " + message + " messages, " + friend_request + " friend request");

                    // Sent as a broadcast with this action, so any receiver registered for it gets
                    // the four counts.
                    Intent intent = new Intent("com.miritor.action.NEW_NOTIF");
                    intent.putExtra(PUSH_NOTIFICATION_BARKS, barks);
                    intent.putExtra(PUSH_NOTIFICATION_DAILY_BARK, daily_bark);
                    intent.putExtra(PUSH_NOTIFICATION_MESSAGES, message);
                    intent.putExtra(PUSH_NOTIFICATION_FRIEND_REQUESTS, friend_request);
                    sendBroadcast(intent);
                }

                // The bark sound plays only for barks addressed to the current dog, after the
                // notification has been shown.
                if(type.equals("bark"))
                    if(dog_id.equals(global.myDog.getDogid()))
                        NotificationsManager.getInstance().playBark();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
