/*
 * Wraps a built notification in a HeadsUp so that HeadsUpManager, in the same package, can post
 * it. The nested Builder forwards each setter to one NotificationCompat.Builder and returns itself
 * for chaining, and buildHeadUp builds once the setters have run.
 */
package com.zenvavex.base.view.headsupnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * A notification shown as a heads-up (high priority, with a full-screen intent where one is
 * given); HeadsUpManager posts it.
 */
public class HeadsUp {

    /**
     * Package-private, so only classes in this package, such as HeadsUpManager, read it; it is set
     * once in the constructor.
     */
    final Notification notification;

    HeadsUp(Notification notification) {
        this.notification = notification;
    }

    public static class Builder {
        private final NotificationCompat.Builder builder;

        public Builder(Context context) {
            // Every heads-up starts with high priority and the lights default, and none of the
            // setters below changes either.
            builder = new NotificationCompat.Builder(context).setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setFullScreenIntent(PendingIntent intent, boolean highPriority) {
            builder.setFullScreenIntent(intent, highPriority);
            return this;
        }

        /** The notification's own view (e.g. sender, text and time of a chat message). */
        public Builder setContent(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        /**
         * Builds from the settings made so far; a second call builds another notification from the
         * same builder.
         */
        public HeadsUp buildHeadUp() {
            return new HeadsUp(builder.build());
        }
    }
}
