/*
 * Turns incoming instant messages into system notifications while the service runs. onCreate
 * registers the service with the messaging manager singleton and onDestroy removes it, so messages
 * are handled only during the service's lifetime. Each batch arrives in onNewMessages, which posts
 * one notification per message and plays an alert through AccountHelper.
 */
package com.pritevik.student.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pritevik.student.dialogs.AccountHelper;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.main.MainActivity;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;

public final class AmigoService extends Service implements TIMMessageListener {

    @Override
    public void onCreate() {
        super.onCreate();
        TIMManager.getInstance().addMessageListener(AmigoService.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TIMManager.getInstance().removeMessageListener(AmigoService.this);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // A null batch is skipped, and an empty one posts nothing.
        if (list != null) {
            for (TIMMessage msg : list) {
                showNotification(msg);
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only when started.
        return null;
    }

    /**
     * Show notification.
     *
     * @param message the message
     */
    private void showNotification(TIMMessage message) {
        // 跳转到主界面
        PendingIntent contentIntent = PendingIntent.getActivities(AmigoService.this, 0,
                new Intent[]{new Intent(AmigoService.this, MainActivity.class)}, 0);

        Notification notification = new NotificationCompat.Builder(AmigoService.this)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_content)).setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(contentIntent).setAutoCancel(true).build();

        // The id is the sender's hash plus 3, so a later message from the same sender replaces
        // that sender's notification. For example, hash 10 gives id 13 each time. The sum wraps
        // around in int arithmetic.
        NotificationManagerCompat.from(this).notify(message.getSender().hashCode() + 3, notification);

        AccountHelper.INSTANCE.playAlert(this);
    }
}
