/*
 * Fills a Dynamic item view that shows a linked note title. It loads a circular avatar and an
 * image with rounded corners, and sets the name, verified badge and relative time in the same way
 * as the card binder. It then formats the note title into a string resource and colours part of
 * that text. The same part is made clickable and opens the topic detail screen. Tapping the avatar
 * opens the author's profile with a shared-element transition.
 */
package com.pritevik.student.ui.layout.circle

import android.app.Activity
import android.os.Build
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.util.Pair
import android.text.Html
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritevik.amigodata.bean.Dynamic
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.online.R
import com.pritevik.student.ui.found.TopicDetailActivity
import com.pritevik.student.ui.user.UserInforActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

object DynamicViewBinder {
    fun bind(itemView: View?, item: Dynamic?) {
        val tvContent = itemView?.find<TextView>(R.id.e_)
        val ivHead = itemView?.find<ImageView>(R.id.g0)
        val ivImage = itemView?.find<ImageView>(R.id.g4)
        val tvName = itemView?.find<TextView>(R.id.f0)
        val tvTitle = itemView?.find<TextView>(R.id.g5)
        val tvTime = itemView?.find<TextView>(R.id.dx)

        val user = item?.user
        // A missing avatar url or image url is replaced with an empty string before loading, so
        // R.drawable.bt or R.drawable.ck are the only things shown.
        val head = user?.headimg?.thumb ?: ""
        Glide.with(itemView?.context).load(head).placeholder(R.drawable.bt).centerCrop()
                .bitmapTransform(CropCircleTransformation(Glide.get(itemView?.context).bitmapPool)).crossFade().into(ivHead)

        Glide.with(itemView?.context).load(item?.image ?: "").placeholder(R.drawable.ck).crossFade()
                .bitmapTransform(CenterCrop(itemView?.context), RoundedCornersTransformation(Glide.get(itemView?.context).bitmapPool, 10, 0))
                .into(ivImage)

        tvName?.text = Html.fromHtml(user?.uname)
        // Clearing the drawable in the else branch stops a reused view from keeping the badge.
        if (user?.isVMark == true)
            tvName?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ax, 0)
        else tvName?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        // item and its ctime must be non-null here, and the relative time is measured against the
        // current clock.
        tvTime?.text = AccountHelper.formatTimeAgo(System.currentTimeMillis(), item!!.ctime!!.toLong())

        // R.string.bo is formatted with note_title. The spans below cover indices 2 to length + 2,
        // which is where the title is expected to sit in the result. For example, a 4-character
        // title gives spans over indices 2 to 6.
        val text = itemView?.context?.getString(R.string.bo,
                item?.note_title)
        val style = SpannableString(text)
        val length = item?.note_title!!.length
        // itemView must be non-null from here on, because the span colour is read from its
        // context.
        val startColor = ContextCompat.getColor(itemView!!.context, R.color.y)
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end would take on the colour.
        style.setSpan(ForegroundColorSpan(startColor), 2, length + 2, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View?) {
                // note_id is read at tap time, and a null or empty id makes the tap do nothing.
                val topicID = item?.note_id
                if (!TextUtils.isEmpty(topicID)) {
                    view?.context?.startActivity(view?.context?.intentFor<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to topicID!!))
                }
            }

            // super is not called, so the default link colour is not applied and the
            // ForegroundColorSpan colour stays visible.
            override fun updateDrawState(ds: TextPaint?) {
                ds?.isUnderlineText = false // 去掉下划线
            }
        }
        // The clickable span covers exactly the same range as the colour span, so only the
        // coloured title responds to taps.
        style.setSpan(clickableSpan, 2, length + 2, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE)
        tvContent?.text = style
        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpan.
        tvContent?.movementMethod = LinkMovementMethod.getInstance()

        tvTitle?.text = item?.desc

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivHead?.transitionName = itemView?.context?.getString(R.string.fk)
        }
        ivHead?.onClick {
            val view = it
            // The context must be an Activity for the scene transition to be built.
            val activity = itemView?.context as Activity
            val transitionName = itemView?.context?.getString(R.string.fk)
            val compat = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, Pair(view, transitionName))
            itemView?.context?.apply {
                // The user and their id must be non-null when the avatar is tapped, and the id is
                // sent under UserInforActivity.argUserId.
                startActivity(itemView?.context?.intentFor<UserInforActivity>(UserInforActivity.argUserId to user!!.id!!), compat.toBundle())
            }
        }
    }
}
