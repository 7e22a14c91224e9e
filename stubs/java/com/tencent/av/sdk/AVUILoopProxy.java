/*
 * Stand-in for the Tencent AV SDK's AVUILoopProxy (com.tencent.av.sdk.AVUILoopProxy): runs the
 * SDK's callbacks on the main thread.
 */
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

public class AVUILoopProxy {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void postTaskToMainLooper(Runnable task) {
        MAIN.post(task);
    }
}
