/*
 * Drives a one-to-one chat screen over the Tencent IM SDK. An implementer supplies the message
 * list, the profile data and the view hooks, and the default methods here do the messaging.
 * initChatView must run first: it registers the listener and opens the C2C conversation that every
 * send and refresh goes through, and releaseChat undoes both. Each outgoing message pairs a
 * content element with a custom element whose desc holds a ChatMessage as JSON. Every message that
 * reaches sendMessage, and every incoming message from the peer, ends in refreshView, which
 * reloads history through HistoryCallback.
 */
package com.pritevik.amigochat.im

import android.content.Intent
import android.util.Log
import com.tencent.TIMConversation
import com.tencent.TIMConversationType
import com.tencent.TIMCustomElem
import com.tencent.TIMElemType
import com.tencent.TIMFileElem
import com.tencent.TIMImageElem
import com.tencent.TIMManager
import com.tencent.TIMMessage
import com.tencent.TIMMessageListener
import com.tencent.TIMSnapshot
import com.tencent.TIMSoundElem
import com.tencent.TIMTextElem
import com.tencent.TIMVideo
import com.tencent.TIMVideoElem
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

interface ChatSession: TIMMessageListener {

    companion object {
        val pageSize = 10
    }

    var conversation: TIMConversation?
    var loading: Boolean
    /**
     * Number of most recent messages each refreshView requests. HistoryCallback compares the size
     * of the reply against it to decide whether hasMore stays set.
     */
    var messageCount: Int
    var hasMore: Boolean
    /**
     * When true, HistoryCallback leaves hasMore untouched however few messages come back.
     */
    var isAllLoaded: Boolean
    /**
     * HistoryCallback replaces the whole list on each load, ordered oldest message first.
     */
    val messages: MutableList<MessageInfo>
    fun scrollToBottom()
    fun notifyDataChanged()
    fun getAvatarUrl(): String
    fun getNickname(): String
    fun getPeerId(): String
    fun getPeerAvatar(): String
    fun getPeerNickname(): String

    fun initChatView() {
        // The listener is registered on the process-wide TIMManager. It stays registered until
        // releaseChat removes it.
        TIMManager.getInstance().addMessageListener(this)
        // Until this runs, conversation is null, so sends and refreshView do nothing.
        conversation = TIMManager.getInstance().getConversation(
                TIMConversationType.C2C, getPeerId() )
    }

    fun releaseChat() {
        TIMManager.getInstance().removeMessageListener(this)
        // With conversation null, later sends and refreshes are skipped rather than failing.
        conversation = null
    }

    /**
     * Sends str as a text element followed by a custom element. The custom element carries no
     * bytes, only the sender and peer profile JSON in desc.
     */
    fun sendTextMessage(str: String) {
        val message = TIMMessage()
        val custom_elem = TIMCustomElem()
        val text_elem = TIMTextElem()
        val msg_info = buildMessageInfo(str)
        text_elem.text = str
        custom_elem.data = ByteArray(0)
        custom_elem.desc = msg_info.toJson()
        message.addElement(text_elem)
        message.addElement(custom_elem)
        sendMessage(message)
    }

    override fun onNewMessages(msgs: List<TIMMessage>): Boolean {
        // refreshView runs once per message from this peer, so a batch holding three such messages
        // triggers three history reloads. Messages from other peers trigger none.
        msgs.forEach { if( getPeerId() == it.conversation.peer) refreshView() }

        return true
    }

    private fun sendMessage(message: TIMMessage) {
        conversation?.sendMessage(message, SendCallback(this))
        // Reloads as soon as the message is handed off, and SendCallback reloads again once the
        // send resolves either way.
        refreshView()
    }

    fun refreshView() {
        if( conversation != null ) {
            // Always asks for the latest messageCount messages with no anchor message, so each
            // load rebuilds the list rather than appending a page.
            conversation?.getMessage(messageCount, null, HistoryCallback(this))
        }
    }

    fun sendFile(path: String, type: TIMElemType, time: Int=0) {
        // An empty path and an empty file both return silently. File.length() is also 0 for a file
        // that does not exist, so a missing file is skipped here too.
        if( path.length == 0) return
        val file = File(path)
        if( file.length() == 0.toLong() ) return

        // The whole file is read into memory before the element is built. A read error prints the
        // stack trace and sends nothing.
        val file_buff = ByteArray(file.length().toInt())
        try {
            val input = DataInputStream( FileInputStream(file) )
            input.use { it.readFully(file_buff) }
        }catch (e: FileNotFoundException){
            e.printStackTrace()
            return
        }catch (e: IOException){
            e.printStackTrace()
            return
        }

        val image_message = TIMMessage()
        val image_elem = TIMImageElem()
        // Images are sent by path, while sound and file elements carry the bytes read above. A
        // type outside these three adds no content element, yet the custom element below is still
        // added and sent.
        if( type == TIMElemType.Image ) {
            image_elem.path = path
            image_elem.level = 1
            image_message.addElement(image_elem)
        }else if( type == TIMElemType.Sound ) {
            val sound_elem = TIMSoundElem()
            sound_elem.data = file_buff
            sound_elem.duration = time
            // A nonzero result from addElement makes the method return, so the message is never
            // sent.
            if (image_message.addElement(sound_elem) != 0) {
                return
            }
        }else if( type == TIMElemType.File ) {
            val file_elem = TIMFileElem()
            // Keeps the text after the last slash, so "/sdcard/docs/a.pdf" gives "a.pdf". With no
            // slash, lastIndexOf returns -1, the start becomes 0 and the whole path is used.
            file_elem.fileName = path.substring( path.lastIndexOf("/")+1, path.length )
            file_elem.data = file_buff
            Log.d("TAG", "file size:" + file_buff.size)
            if( image_message.addElement(file_elem) != 0 ) {
                return
            }
        }

        //custom message for mapping to chat message object
        val custom_elem = TIMCustomElem()
        custom_elem.data = ByteArray(0)
        val chatMessage = buildMessageInfo("")
        // Unlike a text message, the local path travels in the JSON too.
        chatMessage.path = path
        custom_elem.desc = chatMessage.toJson()
        image_message.addElement(custom_elem)

        sendMessage(image_message)
    }

    fun sendVideo(data: Intent) {
        val image_message = TIMMessage()

        //add video element to message
        try {
            val video_elem = TIMVideoElem()
            val timVideo = TIMVideo()//发送的视频信息
            // Missing integer extras default to 0, and absent string extras come back null.
            timVideo.setDuaration(data.getIntExtra("duration", 0))
            timVideo.type = data.getStringExtra("videoType")
            val snapshot = TIMSnapshot()//视频快照信息
            snapshot.type = data.getStringExtra("picType")
            snapshot.height = data.getIntExtra("picHeight", 0)
            snapshot.width = data.getIntExtra("picWidth", 0)
            video_elem.snapshot = snapshot
            video_elem.video = timVideo
            video_elem.snapshotPath = data.getStringExtra("picFileName")//截图句柄
            video_elem.videoPath = data.getStringExtra("videoFileName")//录像的句柄
            if (image_message.addElement(video_elem) != 0) {
                return
            }

            //custom message for mapping to chat message object
            val custom_elem = TIMCustomElem()
            custom_elem.data = ByteArray(0)
            // No path is set here, unlike in sendFile, so the JSON holds only the content and
            // profile fields.
            val chatMessage = buildMessageInfo("")
            custom_elem.desc = chatMessage.toJson()
            image_message.addElement(custom_elem)

            sendMessage(image_message)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Fills the from side with the user's own avatar and nickname and the to side with the peer's.
     * content is the text, or empty for media.
     */
    private fun buildMessageInfo(content: String): ChatMessage {
        val message = ChatMessage()
        message.content = content
        message.fromHeadImg = getAvatarUrl()
        message.fromUname = getNickname()
        message.toHeadImg = getPeerAvatar()
        message.toUname = getPeerNickname()
        message.toUid = getPeerId()
        return message
    }
}
