/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): conversation kinds (the stand-in relays C2C only). */
package com.tencent;

public enum TIMConversationType {
    Invalid, C2C, Group, System
}
