/*
 * Handles push and download broadcasts. A received push fetches reminds from the server, stores
 * them as new, and surfaces them either as an in-app broadcast or as a heads-up notification. A
 * finished download whose id matches the stored update id is handed to the package installer. An
 * opened notification brings the app's launcher task to the front.
 */
package com.pritevik.student.service;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.pritevik.student.online.R;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.ui.HomeActivity;
import com.pritevik.student.ui.StudentChatActivity;
import com.pritevik.student.ui.order.StudentServiceOrderDetailActivity;
import com.ralvarex.db.DbUtils;
import com.ralvarex.exception.DbException;
import com.ralvarex.preference.SharedPreferenceHelper;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.RemindApi;
import com.zenvavex.base.bean.Remind;
import com.zenvavex.base.common.PerefenceKey;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.db.AmigoMediaDbConfig;
import com.zenvavex.base.view.headsupnotification.HeadsUp;
import com.zenvavex.base.view.headsupnotification.HeadsUpManager;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		if (TextUtils.equals(intent.getAction(),
				JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
			// The push's own notification id is reused as the heads-up id; it is 0 when the extra
			// is missing.
			fetchRemindsAndNotify(context, intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0));
		} else if (TextUtils.equals(intent.getAction(),
				DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			handleDownloadComplete(context, intent);
		} else if (TextUtils.equals(intent.getAction(),
				JPushInterface.ACTION_NOTIFICATION_OPENED)) {
			Intent i = context.getPackageManager().getLaunchIntentForPackage(
					context.getPackageName());
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK is needed because a receiver context has no task, and RESET_TASK_IF_NEEDED
			// with MAIN/LAUNCHER brings an existing task forward rather than stacking a fresh
			// start.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(i);
		}
	}

	private void handleDownloadComplete(Context context, Intent intent) {
		long downloadId = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, -1L);

		SharedPreferenceHelper preferenceHelper = SharedPreferenceHelper.getInstance(
				context, "app_system_preference");
		long id = preferenceHelper.getLong(PerefenceKey.update_download_id.name(),
				-1L);
		// Only the download whose id was stored under update_download_id counts as the app update;
		// any other completed download is ignored.
		if (downloadId == id) {
			// 下载完成，安装
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);

			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor cursor = downloadManager.query(query);
			try {
				// moveToFirst is false when the download row is gone, so nothing is launched; the
				// finally block closes the cursor either way.
				if (cursor.moveToFirst()) {
					String uriString = cursor.getString(cursor
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The package-archive MIME type routes the downloaded file to the system
					// installer.
					installIntent.setDataAndType(Uri.parse(uriString),
							"application/vnd.android.package-archive");
					context.startActivity(installIntent);
				}
			} finally {
				cursor.close();
			}
		}

	}

	private void fetchRemindsAndNotify(final Context context, final int notifyId) {
		// ApiClient.parseResponse yields the JSON string that createObservable turns into the
		// remind list. The list is then delivered on the main thread, so saving and notifying run
		// there.
		ApiClient.getRestAdapter().create(RemindApi.class)
				.getReminds(UserSession.getToken(context.getApplicationContext()))
				.flatMap(ApiClient.parseResponse()).flatMap(json -> PushReceiver.createObservable((String) json))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(reminds -> saveAndNotifyReminds(context, notifyId, (List) reminds),
						PushReceiver::ignoreError);
	}

	/**
	 * Wraps the parsed remind list as a single-item observable so the flatMap chain can continue
	 * with it.
	 */
	private static Observable<Object> createObservable(String json) {
		return Observable.just((Object) ResponseParser.parseReminds(json))
				.subscribeOn(Schedulers.io());
	}

	private void saveAndNotifyReminds(Context context, int notifyId, List reminds) {
		DbUtils dbUtils = DbUtils.create(new AmigoMediaDbConfig(context));
		try {
			// Every fetched remind is flagged isnew before saveAll stores the whole batch.
			for (Remind remind : (List<Remind>)reminds) {
				remind.isnew = true;
			}
			dbUtils.saveAll(reminds);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// When UserSession.getUser returns null, nothing is shown, although the reminds have
		// already been saved.
		if(UserSession.getUser(context) != null) {
			// While one of these three screens is in front, the alert text goes out as the
			// package's ".NEWMSG" broadcast instead of a heads-up notification.
			if (UserSession.isTopActivity(context, StudentChatActivity.class.getName(),
						HomeActivity.class.getName(), StudentServiceOrderDetailActivity.class.getName())) {
				Intent msgIntent = new Intent(context.getPackageName()
						+ ".NEWMSG");
				msgIntent.putExtra(JPushInterface.EXTRA_ALERT, context.getString(R.string.reciver_new_remind_message));
				context.sendBroadcast(msgIntent);
			} else {
				showRemindNotification(context, context.getString(R.string.reciver_new_remind_message), notifyId);
			}
		}
	}

	private static void ignoreError(Throwable throwable) {
	}

	private void showRemindNotification(Context context, String remindMessage, int notifyId) {
		HeadsUpManager headsUpManager = HeadsUpManager.getInstant(context);

		Intent contentIntent = new Intent(context, HomeActivity.class);
		contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Request code 0 and flags 0 make every remind notification share one PendingIntent that
		// opens HomeActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				contentIntent, 0);

		HeadsUp headsUp = new HeadsUp.Builder(context)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(
						context.getResources().getString(R.string.app_name))
				.setContentText(remindMessage).setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setFullScreenIntent(pendingIntent, false).buildHeadUp();
		headsUpManager.notify(notifyId, headsUp);

		UserSession.onNotificationPosted(context);
	}

}
