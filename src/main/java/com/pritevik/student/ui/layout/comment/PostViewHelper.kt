/*
 * Fills one post's row view from a Post and wires its clicks to a PostPresenter, the user screen
 * and a photo preview. bind is the entry point: it finds each child view in the given container
 * and sets the name, text, counts and avatar. It then hands the post's images to loadSinglePhoto
 * or loadPhotoGrid, depending on the view type. Both photo loaders load through Glide, build a
 * PhotoInfo list from resolveUrl results, and start PreviewPhotoActivity with a shared-element
 * transition. Every path that casts the context needs it to be an Activity, and the grid path
 * needs a BaseActivity.
 */
package com.pritevik.student.ui.layout.comment

import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import android.content.Context
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayout
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.sdk.android.oss.OSS
import com.pritevik.amigochat.emoji.EmojiManager
import com.pritevik.amigodata.config2.DataKeys
import com.pritevik.amigodata.bean.Post
import com.pritevik.galleryamigo.PreviewPhotoActivity
import com.pritevik.galleryamigo.SelectPhotoActivity
import com.pritevik.galleryamigo.model.PhotoInfo
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.online.R
import com.pritevik.student.present.PostPresenter
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.adapter.PostAdapter
import com.pritevik.student.ui.user.UserInforActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.tendcloud.tenddata.TCAgent
import jp.wasabeef.glide.transformations.CropCircleTransformation
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.imageBitmap
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.margin
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textResource

object PostViewHelper : DataKeys {
    /**
     * Overrides the property that DataKeys declares; it starts null and nothing in this object
     * sets it.
     */
    override var ossClient: OSS? = null

    /**
     * Builds one square grid cell, the eb dimension on each side with a 1dp margin, matching the
     * size loadPhotoGrid asks Glide to load at; FIT_START pins the image to the cell's top-left
     * corner.
     */
    fun createPhotoView(ui: AnkoContext<BaseActivity>): View {
        return ui.imageView {
            var params = GridLayout.LayoutParams()
            scaleType = ImageView.ScaleType.FIT_START
            params.width = ui.ctx.dimen(R.dimen.eb)
            params.height = ui.ctx.dimen(R.dimen.eb)
            params.margin = ui.ctx.dip(1)
            layoutParams = params
        }
    }

    /**
     * containerView must be non-null because its context is taken with !!, and a null post leaves
     * every view untouched. View type 0 needs an ImageView with id lu in the container, and the
     * multi-image type needs a GridLayout with id ls; both are looked up with !!.
     */
    fun bind(post: Post?, postPresenter: PostPresenter,  containerView: View?, viewType:Int) {
        val postInfo: TextView? = containerView?.find<TextView>(R.id.f0)
        val postContent: TextView? = containerView?.find<TextView>(R.id.e8)
        val postTime: TextView? = containerView?.find<TextView>(R.id.dx)
        val postLike: TextView? = containerView?.find<TextView>(R.id.jk)
        val postComment: TextView? = containerView?.find<TextView>(R.id.lt)
        val postExpand: TextView? = containerView?.find<TextView>(R.id.lr)
        val postDelete: TextView? = containerView?.find<TextView>(R.id.dr)
        val postPortrait: ImageView? = containerView?.find<ImageView>(R.id.g0)
        val ctx = containerView?.context!!

        if (post != null) {
            var info = post.user
            postInfo?.text = Html.fromHtml(info?.uname)
            // The trailing drawable is set or cleared in both branches, so a view bound again
            // never keeps the mark from an earlier post.
            if (post.user?.isVMark ?: false) {
                postInfo?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ax, 0);
            } else {
                postInfo?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // A null content or text becomes "", which takes the hidden branch below and hides
            // both the text and the expand toggle.
            var contentText: String = post.content?.text ?: ""

            if (TextUtils.isEmpty(contentText)) {
                postContent?.visibility = View.GONE
                postExpand?.visibility = View.GONE
            } else {
                postContent?.visibility = View.VISIBLE
                // Show the expand toggle only when the text runs past six lines
                postContent?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    // lineCount is only valid after layout, so the check waits for the first
                    // pre-draw instead of reading it right after setText.
                    override fun onPreDraw(): Boolean {
                        postContent.viewTreeObserver.removeOnPreDrawListener(this)
                        if (postContent.lineCount <= 6)
                            postExpand?.visibility = View.GONE
                        else
                            postExpand?.visibility = View.VISIBLE
                        // Returning true lets the current frame draw; the listener removes itself
                        // after the first check.
                        return true
                    }

                })
                // The text goes through EmojiManager.dealExpression before display, so the
                // listener added above counts the lines of this processed text.
                val expManagr = EmojiManager.getOrCreateInstance()
                val json = expManagr.dealExpression(ctx, contentText)
                postContent?.setText(json)
            }

            postTime?.text = post.ctime_str
            postLike?.text = post.parisecount
            postComment?.text = post.commentcount
            Glide.with(ctx)
                    .load(info?.headimg?.thumb)
                    .placeholder(R.drawable.bt)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .bitmapTransform(CropCircleTransformation(Glide.get(ctx).bitmapPool))
                    .into(postPortrait)

            // View type 0 shows a single image, the multi-image type shows a grid
            if (viewType == 0) {
                var image = containerView?.find<ImageView>(R.id.lu)!!
                // A null image list gives an empty path, while an empty list throws on get(0).
                val path = post.content?.image?.get(0) ?: ""
                loadSinglePhoto(ctx, image, path)
            } else if (viewType == PostAdapter.VIEW_TYPE_MULTI_IMAGE) {
                var imageContainer = containerView?.find<GridLayout>(R.id.ls)!!
                loadPhotoGrid(ctx, imageContainer, post.content?.image)
            }

            // The toggle keeps its state in its own label. If it shows string ak, the text opens
            // to 100 lines and the label becomes df; otherwise the text folds back to 6 lines and
            // shows ak. These strings and the six-line threshold above must stay in step.
            postExpand?.onClick {

                var curString = postExpand.text
                if (curString == containerView?.resources?.getString(R.string.ak)) {
                    postContent?.maxLines = 100
                    postExpand.textResource = R.string.df
                } else {
                    postContent?.maxLines = 6
                    postExpand.textResource = R.string.ak
                }
            }

            postDelete?.apply {
                // Only the post's author sees the delete action, and INVISIBLE rather than GONE
                // keeps its space in the row. A null user id throws here. The click handler checks
                // visibility again before asking the presenter to delete.
                this.visibility = if (post.user?.id!! == AccountHelper.getUserId(ctx)) View.VISIBLE else View.INVISIBLE
                this.onClick {
                    if (postDelete?.visibility == View.VISIBLE)
                        postPresenter.deletePost(post.id)
                }
            }
            postLike?.apply{
                // parised "1" picks drawable ak; any other value, null included, picks aj.
                this.setCompoundDrawablesRelativeWithIntrinsicBounds(if(post.parised == "1") R.drawable.ak else R.drawable.aj,0,0,0)
                this.onClick {
                    TCAgent.onEvent(ctx,AnalyticsEvents.POST_LIKE)
                    postPresenter.togglePraise(post)
                }
            }
            // On Lollipop and later the avatar gets the fk string as its transition name, and the
            // same string is passed to makeSceneTransitionAnimation, so the shared element and its
            // name match. The user id goes to UserInforActivity under argUserId.
            postPortrait?.onClick {
                TCAgent.onEvent(ctx,AnalyticsEvents.POST_AVATAR)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    it?.transitionName = it?.context?.getString(R.string.fk)
                }
                val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(ctx as Activity,
                        it, it?.context?.getString(R.string.fk))
                ctx.startActivity(ctx.intentFor<UserInforActivity>(
                        UserInforActivity.argUserId to post.user?.id!!), compat.toBundle())
            }

        }
    }

    /**
     * Shows one photo at its own size up to a cap and opens a one-item preview on click.
     * resolveUrl(url, false) feeds both the display load and the PhotoInfo path, while
     * resolveUrl(url, true) fills the other PhotoInfo field.
     */
    private fun loadSinglePhoto(ctx: Context, photo: ImageView, url: String) {
        val path = resolveUrl(url, false)
        // The placeholder is set at once, so the view shows it instead of an earlier bitmap until
        // the load completes.
        photo.imageResource = R.drawable.ck

        Glide.with(ctx).load(path).asBitmap()
            .placeholder(R.drawable.ck)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    // Cap the shown size at twice the grid cell size
                    val maxSize = ctx.resources.getDimension(R.dimen.eb) * 2
                    val layoutParams = photo.layoutParams
                    // Each side is clamped on its own. If the eb dimension were 100px, maxSize
                    // would be 200, and a 300 by 150 bitmap would get 200 by 150.
                    layoutParams?.width = if (resource!!.width.toFloat() > maxSize) maxSize.toInt() else resource!!.width
                    layoutParams?.height = if (resource!!.height.toFloat() > maxSize) maxSize.toInt() else resource!!.height
                    photo.imageBitmap = resource
                }
            })

        // The single photo gets index 0 and a fixed 75dp by 75dp size, unlike grid entries, which
        // use the eb dimension.
        val img = PhotoInfo(0, resolveUrl(url, true), path, ctx.dip(75), ctx.dip(75))
        val imgList = arrayListOf<PhotoInfo>()
        imgList.add(img)
        photo.onClick {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The fi format string takes photoId, so the clicked view and the transition
                // options carry the same per-photo name.
                it?.transitionName = it?.context?.getString(R.string.fi, img.photoId)
            }
            val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(ctx as Activity,
                    it, ctx.getString(R.string.fi, img.photoId))
            ctx.startActivity(ctx.intentFor<PreviewPhotoActivity>(
                    SelectPhotoActivity.EXTRA_SELECT_PHOTOS to imgList), compat.toBundle())
        }
    }

    /**
     * Clears the grid first, so binding a reused view does not stack cells from the last post.
     * Four images give a 2 by 2 grid, and any other count, null included, gives 3 by 3. For
     * example, 5 images fill the first row and then two cells of the second.
     */
    private fun loadPhotoGrid(ctx: Context, imageContainer: GridLayout, images: List<String>?) {
        imageContainer.removeAllViews()
        if (images?.size == 4) {
            imageContainer.columnCount = 2
            imageContainer.rowCount = 2
        } else {
            imageContainer.columnCount = 3
            imageContainer.rowCount = 3
        }
        // One list is shared by every click handler made in this call. It is filled during the
        // loop, so by the time a cell is tapped it holds every photo in order.
        val imgList = arrayListOf<PhotoInfo>()
        images?.forEachIndexed { index, image ->
            var photo = PostViewHelper.createPhotoView(AnkoContextImpl(ctx, ctx as BaseActivity, false)) as ImageView
            // The preview opens at this photo's own index, the same one PhotoInfo uses.
            val position = index
            imageContainer.addView(photo)
            val path = resolveUrl(image, false)
            // centerCrop plus override to the eb size fits each photo into its square cell; the
            // cast needs the context to be a FragmentActivity.
            Glide.with((ctx as FragmentActivity)).load(path).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.ck).override(ctx.dimen(R.dimen.eb), ctx.dimen(R.dimen.eb)).into(photo)

            val img = PhotoInfo(index, resolveUrl(image, true), path, ctx.dimen(R.dimen.eb), ctx.dimen(R.dimen.eb))
            imgList.add(img)
            photo.onClick {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    it?.transitionName = it?.context?.getString(R.string.fi, img.photoId)
                }
                val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(ctx as Activity,
                        it, ctx.getString(R.string.fi, img.photoId))
                // Passes the whole list along with the tapped index, so the preview can page
                // through all of the post's photos.
                ctx.startActivity(ctx.intentFor<PreviewPhotoActivity>(
                        SelectPhotoActivity.EXTRA_SELECT_PHOTOS to imgList,
                        PreviewPhotoActivity.EXTRA_POSITION to position), compat.toBundle())
            }
        }
    }

}
