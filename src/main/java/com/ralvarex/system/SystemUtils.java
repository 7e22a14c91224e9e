package com.ralvarex.system;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about the device that the login, the sign-up and the contacts queries need.
 */
public class SystemUtils {

	/**
	 * The device's ANDROID_ID, the id that login and sign-up send with the account.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Whether the contacts provider has the sort_key column, which came with Honeycomb.
	 */
	public static boolean isSortKeySupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
