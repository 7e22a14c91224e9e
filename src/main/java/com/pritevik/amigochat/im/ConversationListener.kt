package com.pritevik.amigochat.im

import com.tencent.TIMConversation
import com.tencent.TIMConversationType
import com.tencent.TIMCustomElem
import com.tencent.TIMElemType
import com.tencent.TIMManager
import com.tencent.TIMMessage
import com.tencent.TIMMessageListener
import com.tencent.TIMValueCallBack
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.FuncN
import rx.schedulers.Schedulers

interface ConversationListener : TIMMessageListener {
    val conversations: MutableList<MessageItem>
    var unReadCount: Long

    fun refreshConversations()

    fun onConversationsChanged() {
        val conversationCount = TIMManager.getInstance().conversationCount
        // The list and the unread count are reset before the conversations are rebuilt.
        conversations.clear()
        unReadCount = 0
        val obs = mutableListOf<Observable<MessageItem>>()

        // There is one observable per conversation index, and all of them are combined by zip
        // below.
        for (index in 0 until conversationCount) {
            val conversation = TIMManager.getInstance().getConversationByIndex(index)
            obs.add(conversationToObservable(conversation))
        }
        // zip emits once every source has produced an item.
        Observable.zip(obs, FuncN<MutableList<MessageItem>> {
            array ->
            conversations.clear()
            var totalCount = 0L
            array.forEach {
                if (it is MessageItem) {
                    conversations.add(it)
                    totalCount += it.unreadCount
                }
            }
            unReadCount = totalCount
            conversations
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
            refreshConversations()
            obs.clear()
        }
    }

    fun onPeerChanged(peer: String) {
        // This removes the C2C conversation and its local messages for this peer.
        TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, peer)
    }

    private fun conversationToObservable(conversation: TIMConversation): Observable<MessageItem> {
        return Observable.create(Observable.OnSubscribe<MessageItem> {
            subscriber ->

            if (subscriber.isUnsubscribed) {
                // No fetch is made for a subscriber that has already gone.
                return@OnSubscribe
            }

            val item = MessageItem()
            item.unreadCount = conversation.unreadMessageNum
            item.peerId = conversation.peer
            // Only C2C conversations fetch a message, and other types never emit or complete.
            if (conversation.type == TIMConversationType.C2C) {
                // Only one message is requested.
                conversation.getMessage(1, null, object : TIMValueCallBack<MutableList<TIMMessage>> {

                    override fun onSuccess(message: MutableList<TIMMessage>?) {
                        handleMessages(message)
                    }

                    override fun onError(code: Int, desc: String?) {
                        subscriber.onError(NullPointerException(desc))
                        if (!subscriber.isUnsubscribed) {
                            subscriber.onCompleted()
                        }
                    }

                    private fun handleMessages(message: MutableList<TIMMessage>?) {
                        if (!message!!.isEmpty()) {
                            val lastMessage = message.last()
                            item.lastTime = lastMessage.timestamp()

                            val elementsCount = lastMessage.elementCount.toInt()
                            // A null element gives a null type and falls to the else branch.
                            for (index in 0 until elementsCount) {
                                val elem = lastMessage.getElement(index)
                                val elemType = elem?.type
                                when (elemType) {
                                    TIMElemType.Text, TIMElemType.Image, TIMElemType.Sound -> {
                                        // Later elements overwrite earlier ones, so the item keeps
                                        // the last matching element.
                                        item.elem = elem
                                    }
                                    TIMElemType.Custom -> {
                                        val custom = elem as TIMCustomElem
                                        // The custom element's desc is parsed as ChatMessage JSON,
                                        // and malformed JSON throws JSONException.
                                        item.conversation = ChatMessage.fromJson(custom.desc)
                                    }
                                    else -> {
                                        //no-op
                                    }
                                }
                            }
                            subscriber.onNext(item)
                        }
                        if (!subscriber.isUnsubscribed) {
                            subscriber.onCompleted()
                        }
                    }
                })
            }
        })
    }
}
