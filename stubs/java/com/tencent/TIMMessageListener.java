/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): told of new incoming messages, on the main thread. */
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
