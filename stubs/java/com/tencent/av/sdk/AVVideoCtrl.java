/*
 * Stand-in for the Tencent AV SDK's AVVideoCtrl (com.tencent.av.sdk.AVVideoCtrl): the call's
 * camera. No picture is taken here; the control keeps whether the camera is on, which one is
 * used and the rotation (degrees) that the device's orientation gives the outgoing picture. Each
 * change answers the result that AVContext.setResult asked for (AV_OK unless a test asked
 * otherwise), returned and then given to the callback on the main thread; a change that fails
 * leaves the camera as it was.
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
        final int result = AVContext.result;
        if (result == AVContext.AV_OK) {
            cameraEnabled = enable;
        }
        AVUILoopProxy.postTaskToMainLooper(() -> callback.onComplete(enable, result));
        return result;
    }

    public int switchCamera(final int cameraId, final SwitchCameraCompleteCallback callback) {
        final int result = AVContext.result;
        if (result == AVContext.AV_OK) {
            this.cameraId = cameraId;
        }
        AVUILoopProxy.postTaskToMainLooper(() -> callback.onComplete(cameraId, result));
        return result;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public int getCameraId() {
        return cameraId;
    }
}
