/*
 * Abstract chat screen that backs the ChatSession properties with its own fields and wires the
 * layout's list, input box, send button, voice button and emoticon bar to ChatSession calls;
 * subclasses only supply the list adapter. onCreate runs initChatView before chatList is assigned,
 * then builds the list and its listeners; onResume calls refreshView and onDestroy calls
 * releaseChat. Scrolling to the top row grows messageCount by ChatSession.pageSize and requests a
 * refresh, and notifyDataChanged then uses the one-shot suppressScroll flag to decide whether to
 * jump to the last row.
 */
package com.pritevik.amigochat

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import com.pritevik.amigochat.adapter.ChatAdapter
import com.pritevik.amigochat.im.ChatSession
import com.pritevik.amigochat.im.MessageInfo
import com.pritevik.amigochat.widgets.RecordButton
import com.tencent.TIMConversation
import com.tencent.TIMElemType
import com.tencent.TIMImageElem
import com.tencent.TIMManager
import com.tencent.TIMMessage
import com.tencent.TIMMessageListener
import com.tencent.TIMUploadProgressListener
import kotlinx.android.synthetic.main.activity_chat.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch

abstract class ChatActivity : AppCompatActivity(), ChatSession {

    companion object {
        val pageCount = 10

        val initialCount = 9
    }

    private var currentConversation: TIMConversation? = null

    private var messageList: MutableList<MessageInfo> = mutableListOf()

    private var chatList: RecyclerView? = null

    override fun sendVideo(data: Intent) {
        super.sendVideo(data)
    }

    override fun sendTextMessage(msg: String) {
        super.sendTextMessage(msg)
    }

    override fun sendFile(filePath: String, type: TIMElemType, duration: Int) {
        super.sendFile(filePath, type, duration)
    }

    override fun initChatView() {
        super.initChatView()
    }

    override fun releaseChat() {
        super.releaseChat()
    }

    override fun refreshView() {
        super.refreshView()
    }

    override fun onNewMessages(msgs: List<TIMMessage>): Boolean {
        return super.onNewMessages(msgs)
    }

    override var conversation: TIMConversation?
        get() = currentConversation
        set(value) {
            currentConversation = value
        }

    /**
     * Number of messages asked for; starts at one ChatSession.pageSize and grows by that step each
     * time the top is reached, so after two top-reaches it is three page sizes.
     */
    private var messageOffset = ChatSession.pageSize

    override var messageCount: Int
        get() = messageOffset
        set(value) {
            messageOffset = value
        }

    /**
     * Only ever set to true in this class; while it stays true the scroll listener starts no
     * further page request.
     */
    private var loadingMore = false

    override var loading: Boolean
        get() = loadingMore
        set(value) {
            loadingMore = value
        }

    /**
     * Set when older messages are requested so the following notifyDataChanged keeps the current
     * position instead of jumping to the bottom.
     */
    var suppressScroll = false

    override var hasMore = true

    private var autoScrollEnabled = true

    override var isAllLoaded: Boolean
        get() = autoScrollEnabled
        set(value) {
            autoScrollEnabled = value
        }

    override val messages: MutableList<MessageInfo>
        get() = messageList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        initChatView()

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.title = getPeerNickname()

        chatList = findViewById(R.id.chatList) as RecyclerView

        chatList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        chatList?.adapter = createAdapter()

        chatList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                val lm = recyclerView?.layoutManager as LinearLayoutManager
                // Fires on every scroll event while the first row is visible, so the loading check
                // is what stops repeated requests during one drag.
                if (lm.findFirstVisibleItemPosition() == 0 && !loading
                        && hasMore) {
                    suppressScroll = true
                    isAllLoaded = false
                    loading = true
                    messageCount += ChatSession.pageSize
                    refreshView()
                }
            }
        })

        // Returning false leaves the touch unconsumed, so the list still scrolls while the
        // emoticon panel is hidden.
        chatList?.onTouch { v, event ->
            emoticonsBar.hideFuncLayout()
            false
        }

        // This listener returns false for every batch it receives and does nothing else.
        val listener = TIMMessageListener { false }

        TIMManager.getInstance().addMessageListener(listener)

        sendBtn.onClick {
            val msg = chatEdit.text.toString()
            sendTextMessage(msg)
        }

        TIMManager.getInstance().setUploadProgressListener(object : TIMUploadProgressListener {
            override fun onMessagesUpdate(msg: TIMMessage, type: Int, taskId: Int, progress: Int) {
                // Each image element found triggers a full list refresh, so a message with two
                // images refreshes twice per progress update.
                for (index in 0 until msg.elementCount) {
                    if (msg.getElement(index.toInt()) is TIMImageElem) {
                        chatList?.adapter?.notifyDataSetChanged()
                    }
                }
            }
        })

        voiceBtn.setOnFinishedRecordListener(object : RecordButton.OnFinishedRecordListener {
            override fun onRecordFinished(audioPath: String, second: Int) {
                // The recorded length in seconds is passed as the duration of the sound element.
                sendFile(audioPath, TIMElemType.Sound, second)
            }
        })

        emoticonsBar.onScrollToBottom = {
            scrollListToBottom()
        }

        scrollListToBottom()
    }

    abstract fun createAdapter(): ChatAdapter

    override fun onResume() {
        super.onResume()

        refreshView()
    }

    override fun onDestroy() {
        super.onDestroy()

        releaseChat()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun scrollToBottom() {
        scrollListToBottom()
        // The input box is cleared here rather than in the send button handler, so the typed text
        // stays until scrollToBottom is called.
        chatEdit.setText("")
    }

    override fun notifyDataChanged() {
        chatList?.adapter?.notifyDataSetChanged()
        if (!suppressScroll) {
            scrollListToBottom()
        }
        // Reset on every call, so only the first update after a page request keeps its position.
        suppressScroll = false
    }

    private fun scrollListToBottom() {
        chatList?.apply {
            // The list runs top to bottom, so the last index is the bottom row; with 12 rows this
            // scrolls to position 11.
            this.scrollToPosition(adapter?.itemCount!! - 1)
        }
    }
}
