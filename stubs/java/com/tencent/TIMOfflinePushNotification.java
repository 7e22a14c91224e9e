/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): an offline push (the stand-in relays no vendor pushes). */
package com.tencent;

public class TIMOfflinePushNotification {
}
