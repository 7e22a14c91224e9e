/*
 * Fills a note row that may be a service note, following the same steps as the regular note binder
 * with service-specific changes. For SERVICE_TYPE it hides the avatar, author name, body text and
 * social label. Other types load the avatar, wire its tap to analytics and
 * NoteHeadBinder.openUserProfile, and show the name and body. Only the first content image is
 * loaded, and a separate flag view appears when tag_esp equals "1". The type branch at the end
 * runs last and can override the body visibility and text set earlier.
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

object ServiceNoteViewBinder {

    fun bind(convertView: View?, item: Note?) {
        val imgNote = convertView?.let { it.findViewById<View>(R.id.dw) as ImageView }
        val newFlag = convertView?.let { it.findViewById<View>(R.id.ed) as ImageView }
        val imgProfile = convertView?.let { it.findViewById<View>(R.id.g0) as ImageView }
        val nameView = convertView?.let { it.findViewById<View>(R.id.f0) as TextView }
        val titleView = convertView?.let { it.findViewById<View>(R.id.e_) as TextView }
        val contentView = convertView?.let { it.findViewById<View>(R.id.e8) as TextView }
        val socialTextView = convertView?.let { it.findViewById<View>(R.id.gf) as TextView }

        // Service notes show no author avatar
        if (item?.type == Note.SERVICE_TYPE) {
            imgProfile?.visibility = View.GONE
        } else {
            imgProfile?.visibility = View.VISIBLE

            val profileThumb = item?.user?.headimg?.thumb
            Glide.with(convertView?.context).load(profileThumb)
                    .placeholder(R.drawable.bt)
                    .crossFade()
                    .centerCrop()
                    .bitmapTransform(CropCircleTransformation(Glide.get(convertView?.context).bitmapPool))
                    .into(imgProfile)
            // The listener is set only in the non-service branch. A service row keeps whatever
            // listener it had, but its avatar is GONE, so it cannot be tapped.
            if (imgProfile != null) {
                imgProfile.onClick {
                    // 数据统计-用户头像点击
                    TCAgent.onEvent(convertView?.context, AnalyticsEvents.USER_AVATAR_CLICK)
                    NoteHeadBinder.openUserProfile(convertView?.context!!, item?.user?.id!!, imgProfile, nameView!!)
                }
            }
        }
        // Unlike the avatar, this image loads for every type. It is center-cropped and then
        // rounded by 10 pixels with no margin, and R.drawable.cl shows until it loads.
        Glide.with(convertView?.context).load(item?.content?.image?.get(0))
                .placeholder(R.drawable.cl)
                .bitmapTransform(CenterCrop(convertView?.context),
                        RoundedCornersTransformation(Glide.get(convertView?.context).bitmapPool, 10, 0))
                .into(imgNote)

        // The comparison is a string equality, so only exactly "1" shows the flag; null or any
        // other value hides it.
        newFlag?.visibility = if (item?.tag_esp == "1") View.VISIBLE else View.GONE
        val title = item?.title
        val content = item?.content?.text


        nameView?.text = Html.fromHtml(item?.user?.uname)

        // The mark drawable is set even for service notes, whose name view is then hidden just
        // below.
        if (item?.user?.isVMark == true) {
            nameView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ax, 0)
        } else {
            nameView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        nameView?.visibility = if (item?.type == Note.SERVICE_TYPE) View.GONE else View.VISIBLE

        titleView?.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        titleView?.text = title

        // For example, a service note with body "abc" still hides the body, while a topic note
        // with the same text shows it.
        contentView?.visibility = if (!TextUtils.isEmpty(content) && item?.type != Note.SERVICE_TYPE)
            View.VISIBLE
        else
            View.GONE
        contentView?.text = content

        val parent = item?.parent
        val type = item?.type
        // Topic notes show the label through bindTopicLabel. Post notes hide the label, rebuild
        // the body with buildTopicText and make its spans clickable, which forces the body visible
        // even when it was hidden above.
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
        } else if (type == Note.SERVICE_TYPE) {
            if (socialTextView != null) {
                socialTextView.visibility = View.GONE
            }
        }
    }
}
