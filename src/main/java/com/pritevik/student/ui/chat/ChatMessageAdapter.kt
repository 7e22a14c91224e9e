/*
 * Extends ChatAdapter to draw avatars from JSON carried in custom message elements and to open a
 * photo preview for image messages. bindAvatar parses the element's desc into a ChatMessage, loads
 * its fromHeadImg as a circle, and makes a tap open UserInforActivity with a shared-element
 * transition. bindCustomContent builds a gallery from originalUrls and starts PreviewPhotoActivity
 * on the tapped image.
 */
package com.pritevik.student.ui.chat

import jp.wasabeef.glide.transformations.CropCircleTransformation
import android.app.Activity
import android.os.Build
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.pritevik.amigochat.adapter.ChatAdapter
import com.pritevik.amigochat.im.ChatMessage
import com.pritevik.amigochat.im.MessageInfo
import com.pritevik.galleryamigo.PreviewPhotoActivity
import com.pritevik.galleryamigo.SelectPhotoActivity
import com.pritevik.galleryamigo.model.PhotoInfo
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.online.R
import com.pritevik.student.ui.user.UserInforActivity
import com.bumptech.glide.Glide
import com.tencent.TIMCustomElem
import com.tencent.TIMElemType
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick

class ChatMessageAdapter(datas: MutableList<MessageInfo>) : ChatAdapter(datas) {
    override fun bindAvatar(convertView: View?, chatEntity: MessageInfo) {
        val customElem = chatEntity.customElem
        // A message without a TIMCustomElem, or with a null desc, yields an empty string, and the
        // check below then skips avatar binding.
        val sdkMsgContent = if (customElem is TIMCustomElem) {
            customElem.desc ?: ""
        } else {
            ""
        }
        if (!TextUtils.isEmpty(sdkMsgContent)) {
            var message: ChatMessage = ChatMessage.fromJson(sdkMsgContent)
            val headImg = convertView?.let { it.findViewById(R.id.jz) as ImageView }
            // Transition names exist only from API 21. The same fk string names the shared element
            // below so that both ends of the transition match.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                headImg?.transitionName = convertView?.context?.getString(R.string.fk)
            }
            Glide.with(convertView?.context)
                    .load(message.fromHeadImg)
                    .asBitmap()
                    .placeholder(R.drawable.bt)
                    .centerCrop()
                    .transform(CropCircleTransformation(Glide.get(convertView?.context).bitmapPool))
                    .into(headImg)
            headImg?.onClick {
                // Own messages use AccountHelper's user id and others use the message sender, so
                // the profile shown is the writer's.
                var sender = if (chatEntity.selfMessage) {
                    AccountHelper.getUserId(convertView?.context!!)
                } else {
                    chatEntity.sender
                }
                // makeSceneTransitionAnimation needs an Activity, so the view's context is cast to
                // one.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        it?.context as Activity,
                        Pair<View, String>(it, it?.context?.getString(R.string.fk)))
                convertView?.context?.startActivity(convertView.context?.intentFor<UserInforActivity>(UserInforActivity.argUserId to sender!!), options.toBundle())
            }
        }
    }

    /**
     * Reused across calls and cleared before each rebuild, so it holds only the gallery of the
     * latest image tap.
     */
    private val photos: MutableList<PhotoInfo> = mutableListOf()
    override fun bindCustomContent(convertView: View?, chatEntity: MessageInfo, position: Int) {
        val element = chatEntity.elem
        if (element?.type == TIMElemType.Image) {
            photos.clear()
            var index = 0
            // Each originalUrls key is a list position, and index ends as that key's place in key
            // order. For example, keys 3, 7 and 12 with position 7 give index 1, so the preview
            // opens on the second photo.
            originalUrls.keys.toList().forEachIndexed { i, pos ->
                if (pos == position) {
                    index = i
                }
                val photoInfo = PhotoInfo()
                // A missing URL becomes an empty path, and photoId keeps the position.
                photoInfo.path = originalUrls[pos] ?: ""
                photoInfo.photoId = pos
                if (!photos.contains(photoInfo)) {
                    photos.add(photoInfo)
                }
            }
            convertView?.context?.startActivity(convertView.context?.intentFor<PreviewPhotoActivity>(
                    SelectPhotoActivity.EXTRA_SELECT_PHOTOS to photos,
                    PreviewPhotoActivity.EXTRA_POSITION to index))
        }
    }
}
