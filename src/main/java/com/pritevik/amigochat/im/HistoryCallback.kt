/*
 * Turns a fetched page of conversation history into the session's MessageInfo list. refreshView
 * hands it to getMessage. On success it marks the conversation read, updates hasMore, rebuilds
 * session.messages in display order and notifies the view. On either outcome it clears
 * session.loading.
 */
package com.pritevik.amigochat.im

import com.tencent.TIMElemType
import com.tencent.TIMMessage
import com.tencent.TIMValueCallBack

class HistoryCallback(val session: ChatSession): TIMValueCallBack<List<TIMMessage>> {
    override fun onSuccess(msgs: List<TIMMessage>) {
        handleHistory(msgs)
    }

    override fun onError(code: Int, desc: String) {
        session.loading = false
    }

    fun handleHistory(msgs: List<TIMMessage>) {
        // msgs[0] becomes the last list entry after the reverse below, and it is the message
        // passed to setReadMessage. An empty page marks nothing.
        if( msgs.size > 0 ) session.conversation?.setReadMessage(msgs[0])

        // Fewer messages than were asked for (none included) ends paging. For example, 13 or 20 of
        // 30 clears hasMore, while 30 of 30 leaves it set.
        if( !session.isAllLoaded && msgs.size < session.messageCount ) {
            session.hasMore = false
        }
        // The list is rebuilt from scratch, so entries missing from this page disappear.
        session.messages.clear()
        for( timMessage in msgs ) {
            val message = MessageInfo()
            message.selfMessage = timMessage.isSelf
            message.timestamp = timMessage.timestamp()
            message.conversationType = timMessage.conversation.type
            message.sender = timMessage.sender
            message.status = timMessage.status()
            message.msgId = timMessage.msgId
            // Custom elements go to customElem and every other element to elem. If a message had
            // two non-custom elements, the later one would win.
            for( j in 0 until timMessage.elementCount) {
                val elem = timMessage.getElement(j.toInt())
                if( elem != null ) {
                    if( elem.type == TIMElemType.Custom) {
                        message.customElem = elem
                    }else {
                        message.elem = elem
                    }
                }
            }
            session.messages.add(message)
        }
        // Reversing puts msgs[0] at the end of the list.
        session.messages.reverse()
        session.notifyDataChanged()
        // Loading is cleared only after the view has been notified.
        session.loading = false
    }
}
