/*
 * Stand-in for the Tencent AV SDK's AVContext (com.tencent.av.sdk.AVContext): the audio/video call
 * device, with no media here. A context is started, then enters and exits one room at a time; its
 * audio and video controls keep what they are set to. Each start, entry and camera change answers
 * the result that a test's own setResult asked for (AV_OK unless asked otherwise): it is returned
 * and then given to the callback on the main thread. A call that the context's state refuses
 * (entering before start or while in a room, exiting outside one) returns AV_ERR_FAILED and calls
 * nothing back.
 */
package com.tencent.av.sdk;

import android.content.Context;

public class AVContext {
    public static final int AV_OK = 0;
    public static final int AV_ERR_FAILED = 1;

    static int result = AV_OK;

    /** Sets what later calls answer: AV_OK for success, any other code for that failure. */
    public static void setResult(int code) {
        result = code;
    }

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
        final int code = result;
        if (code == AV_OK) {
            mContext = context;
        }
        AVUILoopProxy.postTaskToMainLooper(() -> callback.onComplete(code));
        return code;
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
        final int code = result;
        if (code == AV_OK) {
            room = delegate instanceof AVRoomMultiEmbed.Delegate
                    ? new AVRoomMultiEmbed((AVRoomMultiEmbed.Delegate) delegate, info) : new AVRoom(delegate, info);
        }
        AVUILoopProxy.postTaskToMainLooper(() -> delegate.onEnterRoomComplete(code));
        return code;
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

    /** The room entered, null when in none. */
    public AVRoom getRoom() {
        return room;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }
}
