/*
 * Stand-in for the Tencent AV SDK's PhoneStatusTools (com.tencent.av.utils.PhoneStatusTools): what
 * the call screen asks of the device.
 */
package com.tencent.av.utils;

import android.content.Context;
import android.content.res.Configuration;

public class PhoneStatusTools {

    /** A tablet: a large or extra-large screen, whose sensor's zero is turned 90 degrees. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
