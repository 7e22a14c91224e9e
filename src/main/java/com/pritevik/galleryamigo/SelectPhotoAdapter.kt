/*
 * Shows photos as a selectable grid, where each cell has an image and a check box showing whether
 * the photo is in selectPhotos. The adapter only reads selectPhotos, and only while binding, so a
 * change to the selection shows only after the affected cells are bound again. onCreateViewHolder
 * sets the cell height once per holder, to a third of the screen width, and onBindViewHolder loads
 * the image and sets the check state. Taps go to the caller's callback as (view, position).
 */
package com.pritevik.galleryamigo

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.CheckBox
import android.widget.ImageView
import com.pritevik.galleryamigo.model.PhotoInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class SelectPhotoAdapter(
    private val datas: List<PhotoInfo>,
    private val selectPhotos: List<PhotoInfo>,
    val itemClick: (view: View, position: Int) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    public var selectMode = false

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        holder?.itemView?.setOnClickListener({ view -> itemClick(view, position) })
        val image = holder?.itemView?.findViewById<View>(R.id.image) as ImageView
        val checkbox = holder?.itemView?.findViewById<View>(R.id.checkbox) as CheckBox

        val photoInfo = datas[position]

        // Fall back to the full image path when no thumbnail exists
        val loadThumbUrl = if (TextUtils.isEmpty(photoInfo.thumb)) photoInfo.path else photoInfo.thumb
        Glide.with(holder?.itemView?.context)
                .load(loadThumbUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.default_drawable).centerCrop().into(image)
        // contains uses PhotoInfo.equals, so a cell is checked when any selected entry shares its
        // path or its id.
        checkbox.isChecked = selectPhotos.contains(photoInfo)
        // The box takes no focus or clicks, so a tap reaches the item view's listener and the box
        // only shows selection.
        checkbox.isFocusable = false
        checkbox.isClickable = false
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val itemContainer = LayoutInflater.from(parent?.context)
                .inflate(R.layout.select_photo_item_layout, parent, false)
        applyItemLayoutParams(itemContainer)
        return SelectPhotoViewHolder(itemContainer)
    }

    private fun applyItemLayoutParams(itemContainer: View) {
        // The cast needs the inflated view's context, which comes from parent, to be an Activity.
        val screenWidth = getDisplayMetrics(itemContainer.context as Activity).widthPixels
        val columnCount = 3
        // For example, a 1080-pixel-wide screen gives 1080 / 3 = 360 px cells. Integer division
        // drops any remainder, so 1081 also gives 360.
        val itemSize = screenWidth / columnCount
        itemContainer.layoutParams = AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, itemSize)
    }

    /**
     * Fills a new DisplayMetrics from the activity's default display and returns it.
     */
    public fun getDisplayMetrics(activity: Activity): DisplayMetrics {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        return metrics
    }


    public class SelectPhotoViewHolder(itemView:View) :RecyclerView.ViewHolder(itemView){
    }
}
