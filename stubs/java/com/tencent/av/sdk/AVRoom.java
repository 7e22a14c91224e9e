/*
 * Stand-in for the Tencent AV SDK's AVRoom (com.tencent.av.sdk.AVRoom): the call room that
 * AVContext.enterRoom opens, with the delegate that hears its entry and exit.
 */
package com.tencent.av.sdk;

public class AVRoom {
    public static class Info {
        public long roomId;
    }

    /** Override to act on the results; AV_OK (0) is success. */
    public static class Delegate {
        protected void onEnterRoomComplete(int result) {
        }

        protected void onExitRoomComplete(int result) {
        }
    }

    final Delegate delegate;

    AVRoom(Delegate delegate) {
        this.delegate = delegate;
    }
}
