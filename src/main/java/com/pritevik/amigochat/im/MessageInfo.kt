package com.pritevik.amigochat.im

import com.tencent.TIMConversationType
import com.tencent.TIMElem
import com.tencent.TIMMessageStatus

/**
 * One row of the chat list, built from an IM message: its content element, the custom element that
 * carries the ChatMessage JSON, and who sent it when.
 */
class MessageInfo {
    var selfMessage = false
    /** Seconds since 1970. */
    var timestamp = 0L
    var conversationType: TIMConversationType? = null
    var sender: String? = null
    var status: TIMMessageStatus? = null
    /** The IM message id. */
    var msgId: String? = null
    var elem: TIMElem? = null
    var customElem: TIMElem? = null
}
