/*
 * Builds one row of a comment list with the Anko layout DSL and fills it from a Comment.
 * createView lays out an avatar, a timestamp pinned to the right, a name line and a content line.
 * The fixed ids below are the only link between the two methods: bind finds each child by its id,
 * so it expects a view that createView built. For a reply, bind replaces the plain content with a
 * reply prefix, the target's name in a highlight colour, and the message.
 */
package com.pritevik.student.ui.layout.comment

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.Html
import android.text.Spannable
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pritevik.amigochat.emoji.EmojiManager
import com.pritevik.amigodata.bean.Comment
import com.pritevik.student.online.R
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.user.UserInforActivity
import com.bumptech.glide.Glide
import jp.wasabeef.glide.transformations.CropCircleTransformation

import org.jetbrains.anko.*

object CommentItemLayout : AnkoComponent<BaseActivity> {
    // createView assigns these ids and bind looks children up by them, so they must stay distinct
    // within the row.
    @JvmField val AVATAR_ID = 0x40
    @JvmField val NAME_ID = 0x41
    @JvmField val CONTENT_ID = 0x42
    @JvmField val TIME_ID = 0x43

    override fun createView(ui: AnkoContext<BaseActivity>): View {
        return with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                padding = dip(16)
                topPadding = dip(8)
                bottomPadding = dip(8)

                relativeLayout {
                    imageView {

                        id = AVATAR_ID
                        backgroundResource = R.drawable.bx
                    }.lparams(dimen(R.dimen.d8), dimen(R.dimen.d8))

                    textView {
                        id = TIME_ID
                        textSize = 12f
                        textColor = ContextCompat.getColor(ctx, R.color.ae)
                    }.lparams { alignParentRight() }

                    textView {
                        id = NAME_ID
                        textSize = 14f
                        textColor = ContextCompat.getColor(ctx, R.color.a7)
                        maxLines = 1
                        compoundDrawablePadding = dimen(R.dimen.eo)
                    }.lparams {
                        rightOf(AVATAR_ID)
                        leftMargin = dip(8)
                    }

                    textView {
                        id = CONTENT_ID
                        textSize = 14f
                        textColor = ContextCompat.getColor(ctx, R.color.bh)
                    }.lparams {
                        // The content sits below the name, between the avatar and the timestamp,
                        // so long text wraps before it reaches the time.
                        leftOf(TIME_ID)
                        below(NAME_ID)
                        rightOf(AVATAR_ID)
                        topMargin = dip(4)
                        leftMargin = dip(8)
                    }

                }
            }
        }
    }
    // Both arguments are nullable; safe calls skip any step whose child view or comment field is
    // missing.
    fun bind(view:View?,comment:Comment?){
        val ivAvatar = view?.find<ImageView>(AVATAR_ID)
        val tvName = view?.find<TextView>(NAME_ID)
        val tvContent = view?.find<TextView>(CONTENT_ID)
        val tvTime = view?.find<TextView>(TIME_ID)

        val glide = Glide.with(view?.context)
        // Uses the thumbnail URL, or an empty string if there is none. It shows a placeholder
        // while loading and another drawable on error, and crops the image to a circle.
        glide.load(comment?.user?.headimg?.thumb?:"").placeholder(R.drawable.bt).error(R.drawable.ch).centerCrop().crossFade().bitmapTransform(CropCircleTransformation(Glide.get(view?.context).bitmapPool)).into(ivAvatar)

        ivAvatar?.onClick {
            // Tapping the avatar opens the user screen, passing the commenter's id.
            view?.context?.startActivity(view.context?.intentFor<UserInforActivity>(UserInforActivity.argUserId to comment?.user?.id!!))
        }
        if (tvName != null) {
            tvName.text = Html.fromHtml(comment?.user?.uname)
        }

        // Both branches set the drawables, so a badge from an earlier bind is cleared when the
        // view is bound again.
        if(comment?.user?.isVMark?:false){
            tvName?.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ax, 0)
        }

        else{
            tvName?.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0)
        }

        // This sets the plain content first; the reply branch below overwrites it.
        tvContent?.text = EmojiManager.getOrCreateInstance().dealExpression(view?.context!!, comment?.content?:"")


        var finalString=""
        // With a replied-to name, the text becomes the prefix, the name, a full-width colon and
        // then the content.
        if(!TextUtils.isEmpty(comment?.at_user?.uname)){
            finalString="回复"+comment?.at_user?.uname+"："+comment?.content
            val emojiString=EmojiManager.getOrCreateInstance().dealExpression(view?.context!!, finalString)

            // Highlight the replied-to user name between the prefix and the colon
            var anchor1 = emojiString.indexOf("回复", 0, false)
            var anchor2 = emojiString.indexOf("：", 0, false)
            if(anchor1>=0&&anchor2>=0){
                // The +2 skips the two-character prefix. For prefix+"Tom："+"hi", anchor1=0 and
                // anchor2=5, so span 2..5 colours "Tom".
                emojiString.setSpan ( ForegroundColorSpan ( ContextCompat.getColor(view?.context, R.color.a7) ) , anchor1 + 2 ,anchor2,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            tvContent?.text=emojiString
        }


        // The time is shown as the comment's preformatted string.
        tvTime?.text=comment?.ctime_str

    }
}
