/*
 * Receives the outcome of a send started by ChatSession.sendMessage. Success and failure both
 * reload the session's history so the message is redrawn, and success also scrolls the list to the
 * bottom.
 */
package com.pritevik.amigochat.im

import android.util.Log
import com.tencent.TIMMessage
import com.tencent.TIMTextElem
import com.tencent.TIMValueCallBack
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SendCallback(val session: ChatSession): TIMValueCallBack<TIMMessage> {
    override fun onSuccess(msg: TIMMessage) {
        handleSent(msg)
    }
    override fun onError(code: Int, desc: String){
        // A failed send is logged and the list redrawn, so the message shows as failed.
        Log.d("IMSendFuns", "send im fail code : $code desc : $desc")
        session.refreshView()
    }

    fun handleSent(msg: TIMMessage) {
        // doAsync followed by uiThread moves the work onto the UI thread, so the refresh and the
        // scroll run there whatever thread delivered the callback.
        doAsync{
            uiThread{
                session.refreshView()

                if( msg.elementCount > 0 ) {
                    val elem = msg.getElement(0)
                    when( msg.getElement(0) ) {
                        is TIMTextElem -> (elem as TIMTextElem)
                    }
                }
                session.scrollToBottom()
            }
        }
    }
}
