/*
 * Binds a note to a card view: a round avatar, up to three rounded content images, the user name
 * with an optional badge, the title, the body text and a topic label. Views are looked up by id
 * inside the given view, so the card layout must contain all eight ids. Empty title or body text
 * hides its view. The note type then picks how the topic shows: topic notes get a separate
 * clickable label, and post notes get a "#title#" link at the end of the body. The label, the link
 * and the profile navigation all come from NoteHeadBinder.
 */
package com.pritevik.student.ui.layout.home

import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pritevik.amigodata.bean.Note
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.online.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.tendcloud.tenddata.TCAgent

import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

object NoteCardBinder {
    fun bindNoteCard(view: View?, note: Note?) {
        val image1 = view?.find<ImageView>(R.id.g9)
        val image2 = view?.find<ImageView>(R.id.g_)
        val image3 = view?.find<ImageView>(R.id.ga)
        val header = view?.find<ImageView>(R.id.g0)
        val uname = view?.find<TextView>(R.id.f0)
        val title = view?.find<TextView>(R.id.e_)
        val content = view?.find<TextView>(R.id.e8)
        val topic = view?.find<TextView>(R.id.gf)

        val user = note?.user
        val cont = note?.content
        val thumb = user?.headimg?.thumb
        // The avatar is centre-cropped and then cut to a circle, and the placeholder bt shows
        // while it loads or when thumb is null.
        Glide.with(view?.context)
                .load(thumb)
                .placeholder(R.drawable.bt)
                .crossFade()
                .centerCrop()
                .bitmapTransform(CenterCrop(view?.context),
                        CropCircleTransformation(Glide.get(view?.context).bitmapPool))
                .into(header)
        // A tap on the avatar logs USER_PROFILE and opens the profile, with the avatar and name
        // views as shared elements for the transition.
        header?.onClick {
            TCAgent.onEvent(view?.context, AnalyticsEvents.USER_PROFILE)
            NoteHeadBinder.openUserProfile(view?.context!!, user?.id!!, header, uname!!)
        }
        // Each of the three image slots takes the image at a fixed index, with corners rounded by
        // radius 10 and margin 0.
        val firstImage = cont?.image?.get(0)
        Glide.with(view?.context)
                .load(firstImage)
                .placeholder(R.drawable.cl)
                .centerCrop()
                .bitmapTransform(CenterCrop(view?.context),
                        RoundedCornersTransformation(Glide.get(view?.context).bitmapPool, 10, 0))
                .into(image1)
        val secondImage = cont?.image?.get(1)
        Glide.with(view?.context)
                .load(secondImage)
                .placeholder(R.drawable.cl)
                .centerCrop()
                .bitmapTransform(CenterCrop(view?.context),
                        RoundedCornersTransformation(Glide.get(view?.context).bitmapPool, 10, 0))
                .into(image2)
        val thirdImage = cont?.image?.get(2)
        Glide.with(view?.context)
                .load(thirdImage)
                .placeholder(R.drawable.cl)
                .centerCrop()
                .bitmapTransform(CenterCrop(view?.context),
                        RoundedCornersTransformation(Glide.get(view?.context).bitmapPool, 10, 0))
                .into(image3)
        val titleString = note?.title
        val contentString = note?.content?.text
        uname?.text = Html.fromHtml(user?.uname)
        // With "?: false", a missing user or a null flag clears the right-hand drawable, so a view
        // bound earlier with the badge loses it.
        if (note?.user?.isVMark?:false) {
            uname?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ax, 0)
        } else {
            uname?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // TextUtils.isEmpty treats null and "" alike, so either one hides the view.
        title?.visibility = if (TextUtils.isEmpty(titleString)) View.GONE else View.VISIBLE
        title?.text = titleString
        content?.visibility = if (TextUtils.isEmpty(contentString)) View.GONE else View.VISIBLE
        content?.text = contentString

        // The label is first filled from the parent's name. For topic notes, bindTopicLabel
        // overwrites it with the parent's title, and any other type keeps this text.
        topic?.text = Html.fromHtml(view?.context?.getString(R.string.c3, note?.parent?.name))
        val topicEntity = note?.parent

        val type = note?.type
        if (type == Note.TOPIC_TYPE) {
            topic?.visibility = View.VISIBLE
            NoteHeadBinder.bindTopicLabel(topicEntity?.id, topicEntity?.title, topic)
        } else if (type == Note.POST_TYPE){
            topic?.visibility = View.GONE
            // For posts the label is hidden and the topic goes into the body instead.
            // LinkMovementMethod lets the ClickableSpan get taps, and the body is made visible
            // even when its own text was empty, because the hashtag now fills it.
            content?.text = NoteHeadBinder.buildTopicText(view?.context!!, contentString!!, note?.parent?.title!!, note?.parent?.id!!)
            content?.movementMethod = LinkMovementMethod.getInstance()
            content?.visibility = View.VISIBLE
        }
    }
}
