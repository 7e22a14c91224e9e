/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): told when the account logs in elsewhere. */
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();
}
