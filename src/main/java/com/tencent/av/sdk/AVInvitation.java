/*
 * Declares a native-backed invitation API: init and uninit are native, setDelegate registers a
 * Delegate for incoming events, and invite, accept and refuse each take a callback whose
 * onComplete receives an int result. Each default handler here only logs, so subclasses override
 * the protected methods to act on events. nativeObj starts at 0 and no Java method here reads or
 * writes it.
 */
package com.tencent.av.sdk;

import android.util.Log;

public class AVInvitation {
	final static String TAG = "SdkJni";

	int nativeObj = 0;

	public native void init();

	public native void uninit();

	static public class Delegate {
		final static String TAG = "SdkJni";

		protected void onInvitationReceived(String openId, long bussRoomid,
				int ability) {
			// The ability argument is logged under the label avMode.
			Log.d(TAG, "onInvitationReceived. openId = " + openId
					+ " roomId = " + bussRoomid + " avMode = " + ability);
		}

		protected void onInvitationAccepted() {
			Log.d(TAG, "onInvitationAccepted");
		}

		protected void onInvitationRefused() {
			Log.d(TAG, "onInvitationRefused");
		}

		protected void onInvitationCanceled(String openId) {
			Log.d(TAG, "onInvitationCanceled");
		}
	};

	static public class InviteCompleteCallback {
		final static String TAG = "SdkJni";

		/**
		 * The result is logged as given, and no code here interprets its value.
		 */
		protected void onComplete(int result) {
			Log.d(TAG, "InviteCompleteCallback.OnComplete. result = " + result);
		}
	};

	static public class AcceptCompleteCallback {
		final static String TAG = "SdkJni";

		protected void onComplete(int result) {
			Log.d(TAG, "AcceptCompleteCallback.OnComplete. result = " + result);
		}
	};

	static public class RefuseCompleteCallback {
		final static String TAG = "SdkJni";

		protected void onComplete(int result) {
			Log.d(TAG, "RefuseCompleteCallback.OnComplete. result = " + result);
		}
	};

	public native void setDelegate(Delegate delegate);

	public native void invite(String openId, long roomId,
			InviteCompleteCallback completeCallback);

	public native void accept(String openId,
			AcceptCompleteCallback completeCallback);

	public native void refuse(String openId,
			RefuseCompleteCallback completeCallback);

}
