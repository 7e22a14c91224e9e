/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): told of a message's upload progress, on the main thread. */
package com.tencent;

public interface TIMUploadProgressListener {
    void onMessagesUpdate(TIMMessage msg, int elemIndex, int taskId, int progress);
}
