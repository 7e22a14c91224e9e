/*
 * An hourly scheduled task that checks the server for a newer set of home pictures and downloads
 * it. The scheduler-facing methods keep the last and next run times in the app_system_preference
 * store. runUpdate records the run, fires an asynchronous request and at once sets the next run
 * one hour later. When the reply's version sorts after the stored one, the show count is saved and
 * the file is downloaded. The new version is stored only once the file is fully written.
 */
package com.pritevik.student.thread;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.ralvarex.preference.SharedPreferenceHelper;
import com.ralvarex.task.ScheduledTask;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.AppApi;
import com.zenvavex.base.api.FileApi;
import com.zenvavex.base.common.AppPathConfig;
import com.zenvavex.base.common.PerefenceKey;
import com.zenvavex.base.common.ResponseParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.schedulers.Schedulers;

public class HomePicsUpdateTask extends ScheduledTask {
	
	Context context;
	final SharedPreferenceHelper preferences;

	public HomePicsUpdateTask(Context context){
		this.context = context;
		this.preferences = SharedPreferenceHelper.getInstance(context, "app_system_preference");
	}
	
	@Override
	public int getIntervalHours() {
		// The same value serves as the task type in createServiceIntent.
		return 1;
	}

	@Override
	public void recordScheduleTimes() {
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		// For example, a run at 10:15 stores 11:15 as the next time; both are epoch milliseconds.
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		long nextTime = calendar.getTimeInMillis();
		preferences.putLong(PerefenceKey.home_pics_last_time.name(), now);
		preferences.putLong(PerefenceKey.home_pics_next_time.name(), nextTime);
		
	}

	@Override
	public long getNextRunTime() {
		long now = preferences.getLong(PerefenceKey.home_pics_next_time.name(), 0L);
		// 0 means nothing has been stored yet, so the first call seeds both times and returns now
		// plus one hour rather than running at once.
		if(now == 0){
			recordScheduleTimes();
			now = preferences.getLong(PerefenceKey.home_pics_next_time.name(), 0L);
		}
		return now;
	}

	@Override
	public boolean runUpdate() {
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		
		preferences.putLong(PerefenceKey.home_pics_last_time.name(), now);
		//获取最新版本号
		ApiClient.getRestAdapter().create(AppApi.class)
			.getHomePics("android")
			.flatMap(ApiClient.parseResponse())
			.flatMap(json -> HomePicsUpdateTask.loadPicsObservable((String) json))
			.subscribe(pair -> onPicsLoaded(pair), HomePicsUpdateTask::ignoreError);
		
		// The next time is set right after the request is fired, without waiting for it, so the
		// schedule moves on even if the fetch fails.
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		long nextTime = calendar.getTimeInMillis();
		preferences.putLong(PerefenceKey.home_pics_next_time.name(), nextTime);
		
		// Returns true whatever the network outcome, since the request is still in flight.
		return true;
	}

	/**
	 * The pair holds (show count, (version, download URL)), as handleVersionPics reads it.
	 */
	private static Observable<Pair<Integer, Pair<String, String>>> loadPicsObservable(String json) {
		return Observable.just(ResponseParser.parseHomePics(json))
				.subscribeOn(Schedulers.io());
	}
	
	private void onPicsLoaded(Pair<Integer, Pair<String, String>> result){
		handleVersionPics(result);
	}
	
	private static void ignoreError(Throwable throwable){
		//do nothing
	}
	
	private void handleVersionPics(Pair<Integer, Pair<String, String>> result){
		String localVersion = preferences.getString(PerefenceKey.home_pics_last_version.name());
		String newVersion = result.second.first;
		// Plain String.compareTo compares the versions character by character, so "2" sorts after
		// "1".
		if (newVersion.compareTo(localVersion) > 0) {
			// Removing the host turns the absolute URL into a path under the REST adapter; a URL
			// on any other host passes through unchanged.
			String apkUrl = result.second.second.replace("http://www.server.example", "");
			// The show count is stored before the download is known to succeed.
			preferences.putInt(PerefenceKey.home_pics_show_num.name(), result.first);
			ApiClient.getRestAdapter().create(FileApi.class)
				.download(apkUrl, new HomePicsDownloadCallback(this, result));
		}
	}

	@Override
	public Intent createServiceIntent() {
		Intent intent = new Intent(context, AmigoService.class);
		// type carries the interval hours (1), which passes the type > 0 check in
		// AmigoService.onStartCommand.
		intent.putExtra("type", getIntervalHours());
		intent.setAction(AmigoService.ACTION_RUN_TASK);
		return intent;
	}

	/** Keeps the downloaded start pictures and their version, so a newer version is fetched once. */
	static final class HomePicsDownloadCallback implements Callback<Response> {
		private final HomePicsUpdateTask task;
		private final Pair<Integer, Pair<String, String>> pics;

		HomePicsDownloadCallback(HomePicsUpdateTask task, Pair<Integer, Pair<String, String>> pics) {
			this.task = task;
			this.pics = pics;
		}

		@Override
		public void success(Response response, Response ignored) {
			// Every version is written to this one file, replacing the previous pictures.
			File file = new File(AppPathConfig.ROOT_PATH, "homepics");
			file.getParentFile().mkdirs();
			try (InputStream in = response.getBody().in(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns 0 or -1.
				for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			} catch (IOException e) {
				// On an I/O error the version is not recorded, so the next hourly run sees the old
				// version and downloads again.
				return;
			}
			task.preferences.putString(PerefenceKey.home_pics_last_version.name(), pics.second.first);
		}

		@Override
		public void failure(RetrofitError error) {
		}
	}
}
