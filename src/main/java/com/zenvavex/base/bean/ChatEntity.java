/*
 * Serializable record of one chat message: sender name, head image, a time value, bSelf, and the
 * message status, conversation type and elements as com.tencent types.
 */
package com.zenvavex.base.bean;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMMessageStatus;

import java.io.Serializable;

public class ChatEntity implements Serializable {

    public String senderName;
    public String headimg;
    public long time;
    public TIMMessageStatus status;
    public TIMConversationType type;
    public TIMElem elem;
    public TIMElem customElem;

    public boolean bSelf;

    public ChatEntity() {
    }
}
