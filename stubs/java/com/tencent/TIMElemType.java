/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): message element kinds. */
package com.tencent;

public enum TIMElemType {
    Invalid, Text, Image, Sound, Custom, File, Video
}
