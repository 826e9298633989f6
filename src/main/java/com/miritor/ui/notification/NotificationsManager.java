/*
 * Lazily created singleton that registers every NotificationChannels entry as a high-importance
 * channel and posts notifications only while the app is flagged as in the background.
 * registerManager must store the application context before the first getInstance call. Otherwise
 * the constructor only logs, the notification manager stays null, that instance stays cached, and
 * showNotification posts nothing. The background flag is a boolean in shared preferences named
 * after the package, and playBark uses the same flag to play sound only in the foreground.
 */
package com.miritor.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.miritor.calvavex.R;

public class NotificationsManager {
    private final String TAG = NotificationsManager.class.getSimpleName();
    private NotificationManager notificationManager;

    private static NotificationsManager instance;
    private static Context appContext;

    private NotificationsManager(Context applicationContext) {
        if (applicationContext != null) {
            notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            createChannels();
        } else {
            Log.e(TAG, "Application context is null");
        }
    }

    public static NotificationsManager getInstance() {
        if (instance == null) {
            instance = new NotificationsManager(appContext);
        }
        return instance;
    }

    /**
     * Channels exist only from Android O on, and the system keeps a channel's sound and importance
     * once it is created, so changes here reach only new installs or new channel ids.
     */
    private void createChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for(NotificationChannels channel : NotificationChannels.values()){
                String id = channel.getId();
                String name = channel.getName();
                NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                // From O onward the sound belongs to the channel; older versions set it on each
                // notification in showNotification instead.
                notificationChannel.setSound(getNotificationSound(id), audioAttributes);

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                } else {
                    Log.e(TAG, "Notification manager i s not inited");
                }
            }
        }
    }

    public static void registerManager(Context applicationContext) {
        appContext = applicationContext;
    }

    public static boolean inBackground() {
        // Reads the key isAppInBackground with default false, so nothing is shown until that flag
        // has been written as true; appContext must already be set.
        return appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("isAppInBackground", false);
    }

    /**
     * notificationChannelString should be one of the NotificationChannels ids: from O onward it
     * selects the channel and so its sound, while below O it only picks the sound. Reusing a
     * notificationId replaces the earlier notification.
     */
    public void showNotification(String message, Intent intent, int badgeCount, int notificationId, String notificationChannelString) {
        if (inBackground()) {
            // Every call uses request code 0, so equal intents share one PendingIntent, and
            // FLAG_UPDATE_CURRENT replaces its extras with the latest ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // badgeCount goes to setNumber, which launchers that support badges can
                    // display.
                    Notification.Builder notificationBuilder =
                            new Notification.Builder(appContext, notificationChannelString).
                                    setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle("Calvavex")
                                    .setContentText(message)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true)
                                    .setNumber(badgeCount);


                    notificationManager.notify(notificationId, notificationBuilder.build());
                } else {
                    Notification.Builder notificationBuilder =
                            new Notification.Builder(appContext).
                                    setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle("Calvavex")
                                    .setContentText(message)
                                    .setContentIntent(pendingIntent)
                                    .setSound(getNotificationSound(notificationChannelString))
                                    .setAutoCancel(true)
                                    .setNumber(badgeCount);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
            }
        }
    }


    /**
     * Only the BARK channel id maps to the raw bark resource; any other string, unknown ids
     * included, gets the default notification tone, and a null argument throws in equals.
     */
    private Uri getNotificationSound(String notificationChannelString) {
        if (notificationChannelString.equals(NotificationChannels.BARK.getId())) {
            return Uri.parse("android.resource://com.miritor.calvavex/" + R.raw.bark);
        } else {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
    }

    public void playBark() {
        // Foreground only; each call creates a new player, and the completion listener releases
        // it, so repeated barks do not keep players alive.
        if (!inBackground()) {
            MediaPlayer mp = MediaPlayer.create(appContext, R.raw.bark);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }
    }
}
