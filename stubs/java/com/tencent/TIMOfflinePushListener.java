/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): listener for offline pushes. */
package com.tencent;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
