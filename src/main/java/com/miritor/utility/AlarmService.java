/*
 * Started service that handles each start command in one pass. It posts a check-in reminder
 * notification that opens BWmainMenuActivity and clears global.isCheckin. It then broadcasts a
 * DISPLAY_MESSAGE intent marked as a check-in message, forwarding the activity title and id when
 * the starting intent carries both. The service does no ongoing work and is not restarted after
 * being killed.
 */
package com.miritor.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.miritor.calvavex.BWmainMenuActivity;
import com.jess.ui.R;

public class AlarmService extends Service {

	public void onCreate() {

		super.onCreate();

	}

	public void onStart(Intent intent, int startId) {

		Log.v("START", "ON START");

	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.v("START", "ON STARTCOMMAND");

	    Context context = this.getBaseContext();
	    Intent lauchactivityIntent = new Intent(context, BWmainMenuActivity.class);
	    PendingIntent pIntent = PendingIntent.getActivity(context, 0, lauchactivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	    // The later setDefaults call replaces this one, so the notification ends up with only
	    // default sound and lights, not default vibration; app_name is read from the imported R,
	    // the other strings from the application's R.
	    builder.setAutoCancel(true)
	    .setDefaults(Notification.DEFAULT_ALL)
	    .setWhen(System.currentTimeMillis())
	    .setSmallIcon(com.miritor.calvavex.R.drawable.ic_launcher)
		.setTicker(context.getString(com.miritor.calvavex.R.string.popup_areyoustill))
		.setContentTitle(context.getString(com.miritor.calvavex.R.string.popup_areyoustill))
	    .setContentText(context.getString(R.string.app_name))
	    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
	    .setContentIntent(pIntent)
	    .setContentInfo("Checkin");
	    
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // The fixed id 1 makes each new reminder replace the previous one.
	    notificationManager.notify(1/*id not important. use a constant int for overwriting previous notifications*/, builder.getNotification());
	    
	    // Reset on every start, even if the broadcast below fails.
	    global.isCheckin = false;
		try {
			Intent intentBroadcast = new Intent("com.calvavex.miritor.DISPLAY_MESSAGE");
			// The constant serves as both the extra's key and its value.
			intentBroadcast.putExtra(Checkin.IS_CHECKIN_MESSAGE, Checkin.IS_CHECKIN_MESSAGE);

			//add extra partecipation activity
			if(intent.hasExtra(Checkin.TITLE_ACTIVITY) && intent.hasExtra(Checkin.ID_ACTIVITY)) {
				// Both extras must be present; with only one of them, neither is forwarded.
				intentBroadcast.putExtra(Checkin.TITLE_ACTIVITY, intent.getExtras().getString(Checkin.TITLE_ACTIVITY));
				intentBroadcast.putExtra(Checkin.ID_ACTIVITY, intent.getExtras().getString(Checkin.ID_ACTIVITY));
			}

			context.sendBroadcast(intentBroadcast);
		} catch (Exception ex) {
			// Any failure while building or sending the broadcast is only printed, and the service
			// still returns normally.
			ex.printStackTrace();
		}
        
	    // If the process is killed, the service is not recreated until something starts it again.
	    return Service.START_NOT_STICKY;

	}

	@Override
	public IBinder onBind(Intent intent) {

		// No binder is returned, so the service can only be started, not bound.
		return null;
	}

}
