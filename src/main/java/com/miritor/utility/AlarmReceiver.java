package com.miritor.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the check-in reminder alarm set by Checkin.notifyCheckin and starts AlarmService with
 * the same extras (Checkin.TITLE_ACTIVITY, Checkin.ID_ACTIVITY).
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, AlarmService.class);
        if (intent.getExtras() != null) service.putExtras(intent.getExtras());
        try {
            context.startService(service);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
