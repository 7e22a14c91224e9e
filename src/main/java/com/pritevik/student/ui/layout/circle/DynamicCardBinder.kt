/*
 * Fills one card view with a Dynamic item. It looks up the child views, loads the author's avatar
 * as a circle and the item's image with rounded corners through Glide, and sets the name, relative
 * time, two title lines and an emoji-processed description. Tapping the avatar opens the author's
 * profile with a shared-element transition. The object keeps no state, so each call binds only the
 * view passed in and can run again when that view is reused.
 */
package com.pritevik.student.ui.layout.circle

import android.app.Activity
import android.os.Build
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritevik.amigochat.emoji.EmojiManager
import com.pritevik.amigodata.bean.Dynamic
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.online.R
import com.pritevik.student.ui.user.UserInforActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

object DynamicCardBinder {
    fun bind(it: View?, item: Dynamic?) {
        val ivHead = it?.find<ImageView>(R.id.g0)
        val ivImage = it?.find<ImageView>(R.id.g6)
        val tvName = it?.find<TextView>(R.id.f0)
        val tvTitle = it?.find<TextView>(R.id.e_)
        val tvArtist = it?.find<TextView>(R.id.g7)
        val tvAlbum = it?.find<TextView>(R.id.g8)
        val tvTime = it?.find<TextView>(R.id.dx)

        val user = item?.user
        val head = user?.headimg?.thumb
        // The avatar is cropped into a circle using bitmaps from Glide's shared pool, and
        // R.drawable.bt shows until the load finishes.
        Glide.with(it?.context).load(head).placeholder(R.drawable.bt).bitmapTransform(CropCircleTransformation(Glide.get(it?.context).bitmapPool))
                .centerCrop().crossFade().into(ivHead)
        // CenterCrop runs before RoundedCornersTransformation, so corners of radius 10 with margin
        // 0 are cut from the already cropped bitmap.
        Glide.with(it?.context).load(item?.image).placeholder(R.drawable.ck).crossFade()
                .bitmapTransform(CenterCrop(it?.context), RoundedCornersTransformation(Glide.get(it?.context).bitmapPool, 10, 0))
                .into(ivImage)
        tvName?.text = Html.fromHtml(user?.uname)
        // The else branch clears the right-hand drawable, so a reused view that last showed a
        // marked user does not keep the badge.
        if (user?.isVMark == true)
            tvName?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ax, 0)
        else tvName?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        // ctime is turned into a Long and passed with the current clock to
        // AccountHelper.formatTimeAgo; item and ctime must be non-null at this point.
        tvTime?.text = AccountHelper.formatTimeAgo(System.currentTimeMillis(), item!!.ctime!!.toLong())
        tvTitle?.text = item?.title1
        tvArtist?.text = item?.title2
        // A null desc becomes an empty string before emoji expressions are processed.
        tvAlbum?.text = EmojiManager.getOrCreateInstance()
                .dealExpression(it!!.context, item?.desc ?: "")
        // transitionName exists only from API 21, and the click handler below pairs the avatar
        // with this same name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivHead?.transitionName = it?.context?.getString(R.string.fk)
        }
        ivHead?.onClick { view ->
            val activity = it?.context as Activity
            val transitionName = it?.context?.getString(R.string.fk)
            val compat = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, Pair(view, transitionName))
            it?.context?.apply {
                // The user's id travels under UserInforActivity.argUserId, and the options bundle
                // carries the avatar transition.
                startActivity(it?.context?.intentFor<UserInforActivity>(UserInforActivity.argUserId to user!!.id!!), compat.toBundle())
            }
        }
    }

}
