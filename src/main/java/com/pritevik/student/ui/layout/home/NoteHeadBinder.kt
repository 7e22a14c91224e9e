/*
 * Provides the note-header binding helpers that this binder and NoteCardBinder share. bindNote
 * fills a header view with the avatar, name, body text and topic. buildTopicText adds a coloured,
 * clickable topic hashtag to text. bindTopicLabel and openUserProfile start TopicDetailActivity
 * and UserInforActivity, passing the id as an intent extra.
 */
package com.pritevik.student.ui.layout.home

import android.app.Activity
import android.content.Context
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.util.Pair
import android.text.Html
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pritevik.amigodata.bean.Note
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.online.R
import com.pritevik.student.ui.found.TopicDetailActivity
import com.pritevik.student.ui.user.UserInforActivity
import com.bumptech.glide.Glide
import jp.wasabeef.glide.transformations.CropCircleTransformation
import com.tendcloud.tenddata.TCAgent

import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick

object NoteHeadBinder {
    /**
     * Unlike the card binder, this crops the avatar only to a circle, shows no title or images,
     * and never changes the visibility of the topic view.
     */
    fun bindNote(view: View?, note: Note?) {
        val content = view?.find<TextView>(R.id.e8)
        val uname = view?.find<TextView>(R.id.f0)
        val header = view?.find<ImageView>(R.id.g0)
        val topic = view?.find<TextView>(R.id.gf)
        val thumb = note?.user?.headimg?.thumb
        Glide.with(view?.context)
                .load(thumb)
                .placeholder(R.drawable.bt)
                .crossFade()
                .centerCrop()
                .bitmapTransform(CropCircleTransformation(Glide.get(view?.context).bitmapPool))
                .into(header)
        uname?.text = Html.fromHtml(note?.user?.uname)
        if (note?.user?.isVMark?:false) {
            uname?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ax, 0)
        } else {
            uname?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        content?.text = note?.content?.text

        val topicEntity = note?.parent

        if (note?.type == Note.POST_TYPE) {
            // For posts, the body is replaced by the hashtag text, and LinkMovementMethod makes
            // its click span respond.
            content?.text = buildTopicText(view?.context!!, note?.content?.text!!, note?.parent?.title!!, note?.parent?.id!!)
            content?.movementMethod = LinkMovementMethod.getInstance()
        } else if (note?.type == Note.TOPIC_TYPE) {
            bindTopicLabel(topicEntity?.id, topicEntity?.title, topic)
        }
    }

    /**
     * Example: content "abc" and title "xy" give "abc#xy#", which has length 7. The colour covers
     * 3 to 7, which is "#xy#", and the click span covers 4 to 6, which is "xy" alone.
     */
    fun buildTopicText(context: Context, content: String, title: String, parentId: String): SpannableString {
        // Appends "#title#", colours it and lets the title open the topic
        val ssb = SpannableString(content + "#$title#")
        val color = ContextCompat.getColor(context, R.color.y)
        // The start, length - title.length - 2, is the opening "#", so both hash marks get the
        // colour.
        ssb.setSpan(ForegroundColorSpan(color), ssb.length - title.length - 2, ssb.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                widget?.run {
                    this.context?.apply {
                        startActivity(
                                this@run.context?.intentFor<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to parentId)
                        )
                    }
                }
            }

            // Turning the underline off keeps the clickable title styled only by its colour.
            override fun updateDrawState(ds: TextPaint?) {
                ds?.isUnderlineText = false
            }
        }, ssb.length - title.length - 1, ssb.length - 1, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return ssb
    }

    fun bindTopicLabel(topicId: String?, topicTitle: String?, topicTextView: TextView?) {
        // Resource c3 is formatted with the title and then read as HTML.
        topicTextView?.text = Html.fromHtml(topicTextView?.context?.getString(R.string.c3, topicTitle))
        // The listener captures topicId, and a null id is still passed as the extra.
        topicTextView?.onClick {
            it?.context?.startActivity(it.context.intentFor<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to topicId))
        }
    }

    fun openUserProfile(context: Context, uid: String, headView: View, unameView: View) {
        TCAgent.onEvent(context, AnalyticsEvents.USER_PROFILE)
        // The context is cast to Activity, so a non-Activity context throws ClassCastException.
        // The transition names from fk and fl must match the shared views in the profile layout.
        val activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity,
                Pair(headView, context.getString(R.string.fk)),
                Pair(unameView, context.getString(R.string.fl)))
        val intent = context.intentFor<UserInforActivity>(UserInforActivity.argUserId to uid)
        // The options bundle carries the shared-element animation into the profile screen.
        context.startActivity(intent, activityOptionsCompat.toBundle())
    }
}
