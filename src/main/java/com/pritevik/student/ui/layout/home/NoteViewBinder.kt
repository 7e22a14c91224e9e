/*
 * Fills one note row view from a Note: it finds the child views by id, loads the author avatar as
 * a circle and the first two content images with rounded corners through Glide, and sets the name,
 * title and body text. A tap on the avatar logs an event with TCAgent and hands off to
 * NoteHeadBinder.openUserProfile. The note type is checked last and chooses between a topic label
 * and a post body built by NoteHeadBinder. Because that branch runs last, it can override the
 * visibility and text set earlier in the method.
 */
package com.pritevik.student.ui.layout.home

import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.pritevik.amigodata.bean.Note
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.online.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.tendcloud.tenddata.TCAgent
import org.jetbrains.anko.onClick

object NoteViewBinder {

    fun bind(convertView: View?, item: Note?) {
        // Each lookup runs only when convertView is non-null, and the cast assumes the layout
        // holds an ImageView or TextView at these ids.
        val imgNote = convertView?.let { it.findViewById<View>(R.id.g9) as ImageView }
        val imgNote2 = convertView?.let { it.findViewById<View>(R.id.g_) as ImageView }
        val imgProfile = convertView?.let { it.findViewById<View>(R.id.g0) as ImageView }
        val nameView = convertView?.let { it.findViewById<View>(R.id.f0) as TextView }
        val titleView = convertView?.let { it.findViewById<View>(R.id.e_) as TextView }
        val contentView = convertView?.let { it.findViewById<View>(R.id.e8) as TextView }
        val socialTextView = convertView?.let { it.findViewById<View>(R.id.gf) as TextView }

        val profileThumb = item?.user?.headimg?.thumb
        // The avatar thumb is cropped to a circle using Glide's shared bitmap pool, and
        // R.drawable.bt shows until the image loads.
        Glide.with(convertView?.context).load(profileThumb)
                .placeholder(R.drawable.bt)
                .crossFade()
                .centerCrop()
                .bitmapTransform(CropCircleTransformation(Glide.get(convertView?.context).bitmapPool))
                .into(imgProfile)
        if (imgProfile != null) {
            // The listener is set on every bind and replaces the one from any earlier item bound
            // to this view, so a tap always opens the current item's user.
            imgProfile.onClick {
                // 数据统计-用户头像点击
                TCAgent.onEvent(convertView?.context, AnalyticsEvents.USER_AVATAR_CLICK)
                NoteHeadBinder.openUserProfile(convertView?.context!!, item?.user?.id!!, imgProfile, nameView!!)
            }
        }


        // Index 0 feeds imgNote and index 1 feeds imgNote2. CenterCrop runs before the rounding of
        // 10 pixels with zero margin, so the corners are cut from the already cropped image.
        Glide.with(convertView?.context).load(item?.content?.image?.get(0))
                .placeholder(R.drawable.cl)
                .centerCrop()
                .bitmapTransform(CenterCrop(convertView?.context),
                        RoundedCornersTransformation(Glide.get(convertView?.context).bitmapPool, 10, 0))
                .into(imgNote)
        Glide.with(convertView?.context).load(item?.content?.image?.get(1))
                .placeholder(R.drawable.cl)
                .centerCrop()
                .bitmapTransform(CenterCrop(convertView?.context),
                        RoundedCornersTransformation(Glide.get(convertView?.context).bitmapPool, 10, 0))
                .into(imgNote2)
        val title = item?.title
        val content = item?.content?.text


        nameView?.text = Html.fromHtml(item?.user?.uname)

        // The else branch clears the right-hand drawable, so a view bound earlier to a marked user
        // does not keep the icon.
        if (item?.user?.isVMark == true) {
            nameView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ax, 0)
        } else {
            nameView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        // A null or empty title or body hides its view; the post branch below can still force the
        // body visible.
        titleView?.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        titleView?.text = title

        contentView?.visibility = if (TextUtils.isEmpty(content)) View.GONE else View.VISIBLE
        contentView?.text = content
        if (socialTextView != null) {
            socialTextView.text = Html.fromHtml(convertView?.context?.getString(R.string.c3, item?.parent?.name))
        }


        val parent = item?.parent
        val type = item?.type
        // Topic notes show the label view and pass the parent's id and title to bindTopicLabel.
        // Post notes hide the label and replace the body with text from buildTopicText, and
        // LinkMovementMethod lets clickable spans in that text receive taps.
        if (type == Note.TOPIC_TYPE) {//话题
            socialTextView?.visibility = View.VISIBLE
            NoteHeadBinder.bindTopicLabel(parent?.id, parent?.title, socialTextView)
        } else if (type == Note.POST_TYPE) {//帖子
            if (socialTextView != null) {
                socialTextView.visibility = View.GONE
            }
            contentView?.text = NoteHeadBinder.buildTopicText(convertView?.context!!, content!!, item?.parent?.title!!, item?.parent?.id!!)
            contentView?.movementMethod = LinkMovementMethod.getInstance()
            contentView?.visibility = View.VISIBLE
        }
    }

}
