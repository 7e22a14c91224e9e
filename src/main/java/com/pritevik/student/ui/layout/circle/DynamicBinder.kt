/*
 * Fills one list-item view from a Dynamic. Glide loads the poster's avatar cropped to a circle and
 * the post image with rounded corners. The poster's name is parsed as HTML and gets a trailing
 * drawable only when isVMark is true. It also sets the relative time and the title1 and title2
 * texts. On API 21+ the avatar gets a transition name, and tapping it opens UserInforActivity for
 * that poster with a scene transition keyed on the same name.
 */
package com.pritevik.student.ui.layout.circle

import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import android.os.Build
import android.support.v4.util.Pair
import android.text.Html
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritevik.amigodata.bean.Dynamic
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.online.R
import com.pritevik.student.ui.user.UserInforActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import android.support.v4.app.ActivityOptionsCompat

object DynamicBinder {

    fun bind(v: View?, t: Dynamic?) {
        val dynamic_title = v?.find<TextView>(R.id.e_)
        val dynamic_head = v?.find<ImageView>(R.id.g0)
        val dynamic_image = v?.find<ImageView>(R.id.g2)
        val dynamic_name = v?.find<TextView>(R.id.f0)
        val dynamic_content = v?.find<TextView>(R.id.g3)
        val dynamic_time = v?.find<TextView>(R.id.dx)
        val actUser = t?.user

        // A missing thumb becomes an empty string, so the placeholder stays in place.
        Glide.with(v?.context).load(actUser?.headimg?.thumb?:"").placeholder(R.drawable.bt).centerCrop().crossFade()
                .bitmapTransform(CropCircleTransformation(Glide.get(v?.context).bitmapPool)).into(dynamic_head)
        // CenterCrop runs before the rounded-corner step (radius 10, margin 0), so the corners are
        // rounded on the cropped bitmap.
        Glide.with(v?.context).load(t?.image?:"").placeholder(R.drawable.ck).crossFade().bitmapTransform(CenterCrop(v?.context), RoundedCornersTransformation(Glide.get(v?.context).bitmapPool, 10, 0)).into(dynamic_image)
        dynamic_name?.setText(Html.fromHtml(actUser?.uname))
        // A null user or a null flag counts as false.
        if (actUser?.isVMark ?: false) {
            dynamic_name?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ax, 0)
        } else {
            // All compound drawables are cleared, so a view bound again drops a drawable left by
            // an earlier item.
            dynamic_name?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        // ctime must be non-null here, since the !! throws otherwise.
        dynamic_time?.setText(AccountHelper.formatTimeAgo(System.currentTimeMillis(), t?.ctime?.toLong()!!))
        dynamic_title?.setText(t?.title1)
        dynamic_content?.setText(t?.title2)
        // This name must equal the one paired in the click handler so the transition can match the
        // avatar.
        if (Build.VERSION.SDK_INT >= 21) dynamic_head?.setTransitionName(v?.context?.getString(R.string.fk))
        dynamic_head?.onClick { view ->
            run {
                // The view's context must be an Activity or the cast throws.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(v?.context as Activity,
                        Pair(view, v?.context?.getString(R.string.fk)))
                // The user id is read when the click happens and must be non-null for the !! to
                // pass.
                v?.context?.startActivity(v?.context?.intentFor<UserInforActivity>(UserInforActivity.argUserId to actUser?.id!!), options.toBundle())
            }
        }
    }
}
