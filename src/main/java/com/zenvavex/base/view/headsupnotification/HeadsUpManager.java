package com.zenvavex.base.view.headsupnotification;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/** Posts heads-up notifications; one with the id of an earlier one replaces it. */
public class HeadsUpManager {

    private final NotificationManagerCompat notifications;

    private HeadsUpManager(Context context) {
        notifications = NotificationManagerCompat.from(context.getApplicationContext());
    }

    public static HeadsUpManager getInstant(Context context) {
        return new HeadsUpManager(context);
    }

    public void notify(int id, HeadsUp headsUp) {
        notifications.notify(id, headsUp.notification);
    }
}
