/*
 * Loads the native libraries once per process, then has native code build an extended context from
 * an extended Config. If a load fails, createContextExt returns null and a later call tries
 * loading again. createRoom passes the inherited mContext, a room delegate and room info to native
 * code, and Config only adds fields for the native side.
 */
package com.tencent.av.sdk;

import android.content.Context;
import android.util.Log;

public class AVContextExt extends AVContext {
    final static String TAG = "SdkJni";
	private static boolean mIsSoloaded = false;
    public static AVContextExt createContextExt(Config config){
    	// The flag is set only after all three loads succeed, so any failure leaves it false and
    	// the next call retries.
    	if (!mIsSoloaded) {
	    	try {
	            System.loadLibrary("xplatform");
	            System.loadLibrary("stlport_shared");
	            System.loadLibrary("qavsdk");
	            mIsSoloaded =true;
	            Log.e(TAG, "createContextExt loadLibrary Success" );

	    	} catch (UnsatisfiedLinkError e) {
	    		e.printStackTrace();
	    		Log.e(TAG, "createContextExt LoadLibrary Error" );
	    	}
    	}
    	Log.e(TAG, "createContextExt " );
    	// Callers must check for null, which is returned whenever the libraries did not load.
    	return mIsSoloaded ? createContextExtNative(config) : null;
    }
    
    public void createRoom(AVRoomMultiEmbed.Delegate delegate, AVRoom.Info config) {
    	createRoomExtNative(mContext, delegate, config);
    }

    static public class Config extends AVContext.Config {
        final static String TAG = "SdkJni";
        public byte busType = 0;
        public byte roomMode = 0;
        public byte[] extraData = null;
        public long abilityBitmap = 0;

    }
    
    public native AVRoomMultiEmbed getRoomExt();
    static native AVContextExt createContextExtNative(Config config);
    native void createRoomExtNative(Context context, AVRoomMultiEmbed.Delegate delegate, AVRoom.Info config);
}
