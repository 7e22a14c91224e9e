package com.ralvarex.system;

import android.content.Context;
import android.os.Build;

/**
 * Facts about the device that feedback sends along (its id: SystemUtils.getDeviceId).
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** The device's maker and model, e.g. "Google Pixel 7". */
    public static String getModel(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
