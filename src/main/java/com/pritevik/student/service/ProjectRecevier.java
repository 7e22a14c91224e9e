/*
 * Reacts to system broadcasts by starting AmigoService with its QAV SDK action, or by registering
 * the app with WeChat again. A battery change starts the service only when the level is a multiple
 * of five, and every connectivity change starts it. The WeChat refresh broadcast registers the app
 * id on a fresh IWXAPI.
 */
package com.pritevik.student.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.pritevik.student.thread.AmigoService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ProjectRecevier extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(TextUtils.equals(intent.getAction(), Intent.ACTION_BATTERY_CHANGED)){
			int level = intent.getIntExtra("level", 0);
	        int scale = intent.getIntExtra("scale", 100);
	        // For example, level 40 starts the service and level 41 does not; a missing level
	        // defaults to 0, which also passes.
	        if((level % 5) == 0) {
	        	startQavService(context);
	        }
		}else if(TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
			startQavService(context);
		}else if(TextUtils.equals(intent.getAction(), "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")) {
    		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
    		api.registerApp("YOUR_WECHAT_APP_ID");
		}
	}
	
	private void startQavService(Context context) {
		// No ARG_USER extra is added, so AmigoService.onStartCommand skips CommonUtils.startQavSdk
		// for this intent; the call mainly makes sure the service is running.
		context.startService(new Intent(context, AmigoService.class).setAction(AmigoService.ACTION_START_QAVSDK));
	}

}
