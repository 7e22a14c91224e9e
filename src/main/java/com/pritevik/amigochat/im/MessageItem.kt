package com.pritevik.amigochat.im

import com.tencent.TIMElem

/**
 * One row of the conversation list: the peer, its unread count, and the last message's time,
 * content element and ChatMessage.
 */
class MessageItem {
    /** The unread count. */
    var unreadCount = 0L
    /** The peer's id. */
    var peerId: String = ""
    /** Seconds since 1970. */
    var lastTime = 0L
    var elem: TIMElem? = null
    var conversation: ChatMessage? = null
}
