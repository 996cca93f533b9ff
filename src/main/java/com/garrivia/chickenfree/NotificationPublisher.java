/*
 * Receives a broadcast carrying a Notification in its extras and posts it through the system
 * NotificationManager.
 */
package com.garrivia.chickenfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the notification an alarm carries in its "notification" extra, under "notification-id".
 */
public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without "notification-id" the id is 0, so such notifications replace one another.
        Notification notification = intent.getParcelableExtra("notification");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(intent.getIntExtra("notification-id", 0), notification);
    }
}
