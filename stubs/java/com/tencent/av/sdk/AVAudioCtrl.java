/*
 * Stand-in for the Tencent AV SDK's AVAudioCtrl (com.tencent.av.sdk.AVAudioCtrl): the call's
 * audio. No sound is played or recorded here; the control keeps the output (earpiece or speaker)
 * and whether the microphone is on, and tells its delegate, on the main thread, when the output
 * changes.
 */
package com.tencent.av.sdk;

public class AVAudioCtrl {
    public static final int OUTPUT_MODE_EARPIECE = 0;
    public static final int OUTPUT_MODE_SPEAKER = 1;

    /** Override to act on a change of the output. */
    public static class Delegate {
        protected void onOutputModeChange(int outputMode) {
        }
    }

    private int outputMode = OUTPUT_MODE_EARPIECE;
    private boolean micEnabled = true;
    private Delegate delegate;

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public boolean setAudioOutputMode(int mode) {
        boolean changed = outputMode != mode;
        outputMode = mode;
        final Delegate d = delegate;
        if (changed && d != null) {
            AVUILoopProxy.postTaskToMainLooper(() -> d.onOutputModeChange(mode));
        }
        return true;
    }

    public int getAudioOutputMode() {
        return outputMode;
    }

    public boolean enableMic(boolean enable) {
        micEnabled = enable;
        return true;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    /** Starts the audio engine of a call; there is none here. */
    public void startTRAEService() {
    }

    public void stopTRAEService() {
    }
}
