/*
 * Handles two broadcasts: a push notification arriving and a finished download. For a push, if the
 * user is logged in, it fetches the remind list from the user service. For each remind flagged new
 * it posts a local notification and clears that flag in the local database, then broadcasts the
 * count of new reminds. For a finished download whose id matches the update download id saved in
 * shared preferences, it looks up the file's local URI and opens it as an APK install.
 */
package com.pritevik.student.receiver

import android.app.DownloadManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.pritevik.amigodata.config.Constants
import com.pritevik.amigodata.database.RemindDatabase
import com.pritevik.amigodata.database.RemindDatabaseKt
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.UserService
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.online.R
import com.pritevik.student.ui.RemindListActivity
import com.pritevik.student.ui.main.MainActivity
import rx.Observable
import java.util.concurrent.TimeUnit

class PushRecevier : BroadcastReceiver() {
    companion object {
        @JvmField
        val newRemindAction = "new_remind_alert"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Observable.just(intent)
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribe {
                // The first matching action wins; any other action is ignored.
                when {
                    TextUtils.equals(it?.action, JPushInterface.ACTION_NOTIFICATION_RECEIVED) -> {
                        // Defaults to 0 when the extra is absent; it is passed on as the id of
                        // every notification posted for this push.
                        val notificationId = it?.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0)
                        showNewReminds(context, notificationId)
                    }
                    TextUtils.equals(intent?.action, DownloadManager.ACTION_DOWNLOAD_COMPLETE) -> {
                        openDownloadedFile(context!!, intent!!)
                    }
                }
            }
    }

    fun showNewReminds(context: Context?, notificationId: Int?) {
        // When logged out nothing happens, not even the count broadcast.
        if (AccountHelper.isLogin(context!!)) {
            val userService = Dispatcher.getInstance(context).getService(Dispatcher.getUserActionServiceName()) as UserService
            userService
                .getRemindList(AccountHelper.getUserToken(context))
                .subscribe({
                    // Example: reminds with isnew values 1, 0, 1 post two notifications and
                    // broadcast a count of 2.
                    var newCount = 0
                    if (it != null) {
                        it.forEach { remind ->
                            if (remind.isnew == 1) {
                                showNotification(context, remind.desc, notificationId)
                                // mark the reminder as no longer new in the local database
                                RemindDatabaseKt.getRemindDatabase(context).use {
                                    val value = ContentValues()
                                    value.put("isnew", 0)
                                    update(RemindDatabase.tableName, value, "id=" + remind.id, null)
                                }
                                newCount += 1
                            }


                        }
                    }
                    // Sent even when the list is null or has nothing new, with a count of 0; the
                    // empty error handler means a failed fetch sends nothing.
                    context.sendBroadcast(Intent(newRemindAction).putExtra("count", newCount))
                }, { })
        }
    }

    private fun openDownloadedFile(context: Context, intent: Intent) {
        // The value is -1 when the extra is missing.
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // Only the download whose id is stored under the update key is handled; if no id is
        // stored, the default "0" matches no real download.
        if (downloadId == context
                .getSharedPreferences(Constants.PrefKeys.prefName, 0)
                .getString(Constants.PrefKeys.updateDownloadIdKey, "0").toLong()
        ) {
            val request = DownloadManager.Query()
            request.setFilterById(downloadId)
            val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val cursor = manager.query(request)
            // An empty cursor launches nothing; the cursor is closed either way.
            if (cursor.moveToFirst()) {
                val uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                val intent = Intent(Intent.ACTION_VIEW)
                // Needed because the activity is started from a receiver context, not from an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The APK MIME type routes the file to the system package installer.
                intent.setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive")
                context.startActivity(intent)
            }
            cursor.close()
        }
    }

    private fun showNotification(context: Context, text: String?, notificationId: Int?) {
        // Opening the notification shows RemindListActivity with MainActivity beneath it in the
        // back stack.
        val intent = PendingIntent.getActivities(
            context, 0,
            arrayOf(
                Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                Intent(context, RemindListActivity::class.java)
            ), 0
        )
        val notification = NotificationCompat.Builder(context)
            .setSmallIcon(R.mipmap.a)
            .setContentTitle(context.resources.getString(R.string.ao))
            .setContentText(text)
            .setContentIntent(intent)
            .setAutoCancel(true)
            .build()
        val notificationMan = NotificationManagerCompat.from(context)
        notificationMan.notify(notificationId!!, notification)
        // The alert sound plays once for each notification posted.
        AccountHelper.playAlert(context)
    }
}
