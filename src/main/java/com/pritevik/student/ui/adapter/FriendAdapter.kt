/*
 * Shows a list of Friend items with a round avatar, a name, a verification icon, a remark and one
 * action button. The constructor flag chooses what the button does: in message mode it opens
 * NewChatActivity for that friend, and otherwise it is a follow button. The follow button works
 * only when collect is not "1" and the hosting context is a FollowerListActivity, whose presenter
 * does the follow. Row taps go to the callback handed to BaseListAdapter.
 */
package com.pritevik.student.ui.adapter

import jp.wasabeef.glide.transformations.CropCircleTransformation
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.pritevik.amigodata.bean.Friend
import com.pritevik.student.online.R
import com.pritevik.student.ui.chat.NewChatActivity
import com.pritevik.student.ui.user.FollowerListActivity
import com.bumptech.glide.Glide
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.enabled
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick

open class FriendAdapter(private val showMessageButton: Boolean, itemClick: (v: View, pos: Int) -> Unit)
    : BaseListAdapter<Friend>(itemClick) {

    class FriendViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Kept as a function object so one instance per bind carries the row's friend into the chat
     * screen's extras.
     */
    private class FriendChatClickListener(
            private val holder: RecyclerView.ViewHolder?,
            private val friend: Friend?) : (View?) -> Unit {
        override fun invoke(v: View?) {
            // Friend id, uname and headimg thumb must all be non-null, or the non-null assertions
            // throw when the button is tapped.
            holder?.itemView?.context?.startActivity(
                    holder?.itemView?.context?.intentFor<NewChatActivity>(
                            NewChatActivity.ARG_UID to friend?.id!!,
                            NewChatActivity.ARG_UNAME to friend?.uname!!,
                            NewChatActivity.ARG_HEADIMG to friend?.headimg?.thumb!!))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return FriendAdapter.FriendViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.bn, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        //设置item点击事件
        holder?.itemView?.onClick {
            itemClick(holder.itemView, position)
        }
        val imageView = holder?.itemView?.find<ImageView>(R.id.g0)
        val nameTextView = holder?.itemView?.find<TextView>(R.id.f0)
        val actionButton = holder?.itemView?.find<Button>(R.id.fv)
        val remarkTextView = holder?.itemView?.find<TextView>(R.id.h_)

        val friend = items[position]
        val context = holder?.itemView?.context

        // Glide loads the thumbnail, crops it to a circle using the shared bitmap pool, and shows
        // the placeholder until it loads.
        imageView.run {
            Glide.with(context)
                    .load(friend.headimg?.thumb)
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.bt)
                    .bitmapTransform(CropCircleTransformation(Glide.get(context).bitmapPool))
                    .into(this)
        }
        nameTextView?.text = friend.uname
        //设置用户认证标志
        if (friend.isVMark) {
            nameTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ax, 0)
        } else {
            nameTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        // Only the exact string "1" counts as already followed; null, empty or any other value
        // takes the follow path.
        val isCollect = friend.collect == "1"
        if (showMessageButton) {
            actionButton?.text = "发私信"
            actionButton?.onClick(FriendChatClickListener(holder, friend))
        } else {
            actionButton?.let { it.textResource = if (isCollect) R.string.bx else R.string.bu }

            // Enabled state is set on both paths for the same recycling reason; a followed row
            // keeps its old click handler but is disabled so it cannot fire.
            if (!isCollect) {
                actionButton?.let { it.enabled = true }
                actionButton?.onClick {
                    val v = holder?.itemView?.context
                    // Outside a FollowerListActivity the tap does nothing, since the presenter is
                    // only reached through that class.
                    if (v is FollowerListActivity) {
                        val follwerId = getFriendAt(position).id
                        v.presenter.follow(follwerId!!, false)
                    }
                }

            } else {
                actionButton?.let { it.enabled = false }
            }
            // Text, colour and background are reset together, so a recycled button never mixes
            // followed and unfollowed styling; a background resource of 0 clears the background.
            if (isCollect) {
                actionButton?.let { it.textResource = R.string.bx }
                actionButton?.let { it.backgroundResource = 0 }
                actionButton?.let { it.textColor = ContextCompat.getColor(context, R.color.a_) }
            } else {
                actionButton?.let { it.textResource = R.string.bu }
                actionButton?.let { it.textColor = Color.WHITE }
                actionButton?.let { it.backgroundResource = R.drawable.er }
            }
        }
        // The remark is wrapped in brackets by the string template, so a null remark appears as
        // "(null)".
        remarkTextView?.text = "(${friend.remark})"
    }

    /**
     * Looked up when the follow button is tapped, using the position captured at bind time.
     */
    fun getFriendAt(index: Int): Friend {
        return items[index]
    }
}
