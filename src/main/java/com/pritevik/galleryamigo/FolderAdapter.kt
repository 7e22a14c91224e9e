/*
 * Shows photo folders in a RecyclerView, one row per folder with a cover image and the folder
 * name. The caller gives the folder list and a click callback. onCreateViewHolder inflates
 * folder_item_layout into a plain holder with no cached views, so onBindViewHolder looks up both
 * views by id on every bind. It then loads the cover through Glide and sends each tap to the
 * callback as (view, position).
 */
package com.pritevik.galleryamigo

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritevik.galleryamigo.model.PhotoFolderInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class FolderAdapter(
    private val datas: List<PhotoFolderInfo>,
    val itemClick: (view: View, position: Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The listener is set again on each bind because holders are reused across positions, so
        // the callback gets the position this row now shows.
        holder?.itemView?.setOnClickListener({ view -> itemClick(view, position) })
        val image = holder?.itemView?.findViewById<View>(R.id.image) as ImageView
        val folderNameView = holder?.itemView?.findViewById<View>(R.id.folderNameView) as TextView

        val folderInfo = datas[position]
        // coverPhoto can be null, and then loadThumbUrl is null as well.
        val coverPhoto = folderInfo.coverPhoto
        // Fall back to the full image path when no thumbnail exists
        val loadThumbUrl = if (TextUtils.isEmpty(coverPhoto?.thumb)) coverPhoto?.path else coverPhoto?.thumb
        // With both the memory and disk caches skipped, each bind decodes the cover again from its
        // source. The placeholder shows until that load ends.
        Glide.with(holder?.itemView?.context)
            .load(loadThumbUrl)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(R.drawable.default_drawable).centerCrop().into(image)

        folderNameView?.setText(folderInfo.folderName)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return FolderViewHolder(LayoutInflater.from(parent?.context)
            .inflate(R.layout.folder_item_layout, parent, false))
    }

    public class FolderViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
    }
}
