package com.zenvavex.base.qavsdk.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.pritevik.student.online.R;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVVideoCtrl;

/**
 * The camera, microphone and speaker of the call that SessionPresenter's room holds, for the call
 * screen. The device's answers come as broadcasts in this package with the result code as
 * SessionPresenter.EXTRA_RESULT: ACTION_SURFACE_CREATED (the camera's preview surface is ready),
 * ACTION_ENABLE_CAMERA_COMPLETE, ACTION_SWITCH_CAMERA_COMPLETE and ACTION_OUTPUT_MODE_CHANGE.
 */
public class AvPresenter {

    public static final String ACTION_SURFACE_CREATED = "com.example.base.ACTION_SURFACE_CREATED";
    public static final String ACTION_ENABLE_CAMERA_COMPLETE = "com.example.base.ACTION_ENABLE_CAMERA_COMPLETE";
    public static final String ACTION_SWITCH_CAMERA_COMPLETE = "com.example.base.ACTION_SWITCH_CAMERA_COMPLETE";
    public static final String ACTION_OUTPUT_MODE_CHANGE = "com.example.base.ACTION_OUTPUT_MODE_CHANGE";

    private final Context context;
    private final SessionPresenter session = SessionPresenter.getInstance();
    private SurfaceView videoView;
    /** Whether the camera was on when the screen was paused: it is turned on again on resume. */
    private boolean cameraBeforePause;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            broadcast(new Intent(ACTION_SURFACE_CREATED), AVContext.AV_OK);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    public AvPresenter(Context context) {
        this.context = context.getApplicationContext();
    }

    public AVContext getAvContext() {
        return session.getAvContext();
    }

    /**
     * Takes the call screen's camera surface (av_video_surfaceView in root) and hears the audio
     * output; a video call turns the camera on.
     */
    public void initVideoView(Context context, View root) {
        videoView = (SurfaceView) root.findViewById(R.id.av_video_surfaceView);
        videoView.getHolder().addCallback(surfaceCallback);
        getAvContext().getAudioCtrl().setDelegate(new AVAudioCtrl.Delegate() {
            @Override
            protected void onOutputModeChange(int outputMode) {
                broadcast(new Intent(ACTION_OUTPUT_MODE_CHANGE).putExtra("outputMode", outputMode), AVContext.AV_OK);
            }
        });
        if (session.isVideoCall() && !isCameraEnabled()) {
            enableCamera(true);
        }
    }

    public boolean isCameraEnabled() {
        return getAvContext() != null && getAvContext().getVideoCtrl().isCameraEnabled();
    }

    public boolean isFrontCamera() {
        return getAvContext() != null && getAvContext().getVideoCtrl().getCameraId() == AVVideoCtrl.FRONT_CAMERA;
    }

    public boolean isHandfree() {
        return getAvContext() != null && getAvContext().getAudioCtrl().getAudioOutputMode() == AVAudioCtrl.OUTPUT_MODE_SPEAKER;
    }

    /** Turns the camera on or off; 0 when the device took the request. */
    public int toggleCamera() {
        return enableCamera(!isCameraEnabled());
    }

    /** Changes between the front and the back camera; 0 when the device took the request. */
    public int switchCamera() {
        if (getAvContext() == null) {
            return AVContext.AV_ERR_FAILED;
        }
        return getAvContext().getVideoCtrl().switchCamera(isFrontCamera() ? AVVideoCtrl.BACK_CAMERA : AVVideoCtrl.FRONT_CAMERA,
                new AVVideoCtrl.SwitchCameraCompleteCallback() {
                    @Override
                    protected void onComplete(int cameraId, int result) {
                        broadcast(new Intent(ACTION_SWITCH_CAMERA_COMPLETE).putExtra("cameraId", cameraId), result);
                    }
                });
    }

    /** The device's orientation in degrees (0, 90, 180, 270), which the outgoing picture follows. */
    public void setRotation(int rotation) {
        if (getAvContext() != null) {
            getAvContext().getVideoCtrl().setRotation(rotation);
        }
    }

    public void onResume() {
        if (cameraBeforePause && !isCameraEnabled()) {
            enableCamera(true);
        }
        cameraBeforePause = false;
    }

    /** The camera is not kept while the screen is hidden. */
    public void onPause() {
        cameraBeforePause = isCameraEnabled();
        if (cameraBeforePause) {
            enableCamera(false);
        }
    }

    public void onDestroy() {
        if (videoView != null) {
            videoView.getHolder().removeCallback(surfaceCallback);
            videoView = null;
        }
        if (getAvContext() != null) {
            getAvContext().getAudioCtrl().setDelegate(null);
        }
        cameraBeforePause = false;
    }

    /** Leaves the call's room (the peer is told). */
    public void exitRoom() {
        if (isCameraEnabled()) {
            enableCamera(false);
        }
        session.exitRoom();
    }

    private int enableCamera(boolean enable) {
        if (getAvContext() == null) {
            return AVContext.AV_ERR_FAILED;
        }
        return getAvContext().getVideoCtrl().enableCamera(enable, new AVVideoCtrl.EnableCameraCompleteCallback() {
            @Override
            protected void onComplete(boolean enable, int result) {
                broadcast(new Intent(ACTION_ENABLE_CAMERA_COMPLETE).putExtra("enable", enable), result);
            }
        });
    }

    private void broadcast(Intent intent, int result) {
        context.sendBroadcast(intent.putExtra(SessionPresenter.EXTRA_RESULT, result).setPackage(context.getPackageName()));
    }
}
