/*
 * Stand-in for the Tencent AV SDK's AVVideoCtrl (com.tencent.av.sdk.AVVideoCtrl): the call's
 * camera. No picture is taken here; the control keeps whether the camera is on, which one is
 * used and the rotation (degrees) that the device's orientation gives the outgoing picture. Each
 * change succeeds (AV_OK), returned and then given to the callback on the main thread.
 */
package com.tencent.av.sdk;

public class AVVideoCtrl {
    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;

    /** Override to act on the result; AV_OK (0) is success. */
    public static class EnableCameraCompleteCallback {
        protected void onComplete(boolean enable, int result) {
        }
    }

    public static class SwitchCameraCompleteCallback {
        protected void onComplete(int cameraId, int result) {
        }
    }

    private boolean cameraEnabled;
    private int cameraId = FRONT_CAMERA;
    private int rotation;

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int enableCamera(final boolean enable, final EnableCameraCompleteCallback callback) {
        cameraEnabled = enable;
        AVUILoopProxy.postTaskToMainLooper(() -> callback.onComplete(enable, AVContext.AV_OK));
        return AVContext.AV_OK;
    }

    public int switchCamera(final int cameraId, final SwitchCameraCompleteCallback callback) {
        this.cameraId = cameraId;
        AVUILoopProxy.postTaskToMainLooper(() -> callback.onComplete(cameraId, AVContext.AV_OK));
        return AVContext.AV_OK;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public int getCameraId() {
        return cameraId;
    }
}
