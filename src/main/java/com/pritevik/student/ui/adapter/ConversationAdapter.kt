/*
 * Adapts a fixed list of chat conversations to a RecyclerView, one row per MessageItem.
 * onCreateViewHolder inflates a row and wraps it in a holder that keeps no view references.
 * onBindViewHolder wires the click and long-click callbacks to the row's position, then
 * bindMessage fills in the unread badge, the other party's name and avatar, a preview of the last
 * message and a relative time. getItem lets callers map a callback position back to its item.
 */
package com.pritevik.student.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritevik.amigochat.emoji.EmojiManager
import com.pritevik.amigochat.im.MessageItem
import com.pritevik.student.AmigoApplication
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.online.R
import com.bumptech.glide.Glide
import com.tencent.TIMElemType
import com.tencent.TIMTextElem
import jp.wasabeef.glide.transformations.CropCircleTransformation
import org.jetbrains.anko.onLongClick
import org.jetbrains.anko.onClick

class ConversationAdapter(val datas: List<MessageItem>,
                          val itemClick: (View, Int) -> Unit,
                          val longItemClick: (View, Int) -> Boolean) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // Listeners are set again on every bind, so a recycled row reports its current position
        // rather than an old one.
        holder?.itemView?.onClick { itemClick(holder.itemView, position) }
        holder?.itemView?.onLongClick { longItemClick(holder.itemView, position) }
        bindMessage(holder?.itemView, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {

        val view  = LayoutInflater.from(parent?.context)
                .inflate(R.layout.b5, parent,false)
        return MessageViewHolder(view)
    }

    override fun getItemCount(): Int = datas.size

    fun getItem(position: Int) = datas[position]

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private fun bindMessage(itemView: View?, pos: Int) {
        val item = datas[pos]
        /**
         * Each lookup must find a view of the cast type, or the cast throws.
         */
        val msgSeq = itemView?.let { it.findViewById<View>(R.id.gr) as TextView }
        val fromUname = itemView?.let { it.findViewById<View>(R.id.f0) as TextView }
        val content = itemView?.let { it.findViewById<View>(R.id.e8) as TextView }
        val cacheTime = itemView?.let { it.findViewById<View>(R.id.dx) as TextView }
        val headImgView = itemView?.let { it.findViewById<View>(R.id.g0) as ImageView }

        /**
         * Example: an unreadCount of 0 hides the badge, and 3 shows "3".
         */
        msgSeq?.visibility = if (item.unreadCount == 0L) View.GONE else View.VISIBLE
        msgSeq?.text = item.unreadCount.toString()
        /**
         * 新消息在边上显示提示
         */

        fromUname?.text = item.conversation?.fromUname
        /**
         * Text is expanded for emoji, while image, sound and video show a fixed bracketed label.
         * Any other type leaves content as it was.
         */
        when (item.elem?.type) {

            TIMElemType.Text -> {
                // The !! throws if itemView is null.
                content?.text = EmojiManager.getOrCreateInstance().dealExpression(itemView?.context!!,
                        (item.elem as? TIMTextElem)?.text ?: "")
            }

            TIMElemType.Image -> {
                content?.text = "[图片]"
            }

            TIMElemType.Sound -> {
                content?.text = "[语音]"
            }

            TIMElemType.Video -> {
                content?.text = "[视频]"
            }

            else -> {

            }
        }

        val now = System.currentTimeMillis()
        /**
         * The elapsed time is measured from now back to lastTime.
         */
        cacheTime?.text = AccountHelper.formatTimeAgo(now, item.lastTime)

        val user = AmigoApplication.instance.currentUser
        val headUrl: String
        val uid = user?.getId()
        /**
         * Picks the other party: when the current user is toUid, the from-side name and avatar are
         * shown, otherwise the to-side. This replaces the name set above. A null uid matches only
         * a null toUid.
         */
        if (uid.equals(item.conversation?.toUid)) {

            fromUname?.text = item.conversation?.fromUname
            headUrl = item.conversation?.fromHeadImg ?: ""
        } else {

            fromUname?.text = item.conversation?.toUname
            headUrl = item.conversation?.toHeadImg ?: ""
        }

        /**
         * The avatar is center-cropped and then cut to a circle using Glide's shared bitmap pool.
         * The placeholder shows until the image loads.
         */
        Glide.with(itemView?.context)
                .load(headUrl)
                .placeholder(R.drawable.ch)
                .centerCrop().crossFade()
                .bitmapTransform(CropCircleTransformation(Glide.get(itemView?.context).bitmapPool))
                .into(headImgView)
    }
}
