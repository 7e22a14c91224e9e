/*
 * Stand-in for the Tencent AV SDK's AVContext (com.tencent.av.sdk.AVContext): the audio/video call
 * device, with no media here. A context is started, then enters and exits one room at a time; its
 * audio and video controls keep what they are set to. Each start, entry and camera change succeeds
 * (AV_OK), returned and then given to the callback on the main thread. A call that the context's state refuses
 * (entering before start or while in a room, exiting outside one) returns AV_ERR_FAILED and calls
 * nothing back.
 */
package com.tencent.av.sdk;

import android.content.Context;

public class AVContext {
    public static final int AV_OK = 0;
    public static final int AV_ERR_FAILED = 1;

    public static class Config {
    }

    /** Override to act on the result; AV_OK (0) is success. */
    public static class StartCompleteCallback {
        protected void onComplete(int result) {
        }
    }

    /** The context that start was given, null before start and after stop. */
    protected Context mContext;
    private AVRoom room;
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();

    public static AVContext createContext(Config config) {
        return new AVContext();
    }

    public int start(Context context, final StartCompleteCallback callback) {
        mContext = context;
        AVUILoopProxy.postTaskToMainLooper(() -> callback.onComplete(AV_OK));
        return AV_OK;
    }

    /** Leaves the room, if in one, and stops. */
    public void stop() {
        exitRoom();
        mContext = null;
    }

    public int enterRoom(final AVRoom.Delegate delegate, AVRoom.Info info) {
        if (mContext == null || room != null) {
            return AV_ERR_FAILED;
        }
        room = delegate instanceof AVRoomMultiEmbed.Delegate
                ? new AVRoomMultiEmbed((AVRoomMultiEmbed.Delegate) delegate) : new AVRoom(delegate);
        AVUILoopProxy.postTaskToMainLooper(() -> delegate.onEnterRoomComplete(AV_OK));
        return AV_OK;
    }

    public int exitRoom() {
        if (room == null) {
            return AV_ERR_FAILED;
        }
        final AVRoom.Delegate delegate = room.delegate;
        room = null;
        AVUILoopProxy.postTaskToMainLooper(() -> delegate.onExitRoomComplete(AV_OK));
        return AV_OK;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }
}
