/*
 * Shows PhotoInfo thumbnails in a RecyclerView as square cells and forwards each tap to itemClick
 * with the tapped view and its position. onCreateViewHolder inflates a cell and sizes it from the
 * screen width. onBindViewHolder wires the click and starts a Glide load of the photo's thumb into
 * the cell's image view. getItemCount keeps bound positions within the list.
 */
package com.pritevik.student.album.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.pritevik.galleryamigo.model.PhotoInfo
import com.pritevik.student.online.R
import com.bumptech.glide.Glide

import org.jetbrains.anko.displayMetrics
import org.jetbrains.anko.onClick

class PhotoAdapter(private val datas: List<PhotoInfo>, val itemClick: (View, Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

        var tempHolder = holder!!
        // Each bind replaces the listener, so a recycled cell reports the position it was last
        // bound to.
        tempHolder.itemView.onClick {
            itemClick(tempHolder.itemView, position)
        }

        var context: Context = tempHolder.itemView.context;
        val icon: ImageView = tempHolder.itemView.findViewById(R.id.g2) as ImageView

        val photoInfo = datas.get(position)
        // Glide shows the placeholder until the thumb arrives, crops it to fill the square, then
        // cross-fades it in.
        Glide.with(context)
                .load(photoInfo.thumb)
                .placeholder(R.drawable.ck)
                .centerCrop()
                .crossFade().into(icon);
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent!!.context).
                inflate(R.layout.db, parent, false)

        // four square cells per row
        val width = parent.context.displayMetrics.widthPixels / 4 - 3;
        // Integer division sets the cell size: on a 1080 px wide screen each cell is 1080 / 4 - 3
        // = 267 px on both sides.
        val params = RecyclerView.LayoutParams(width, width);
        view.layoutParams = params;
        return PhotoViewHolder(view)
    }

    class PhotoViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun getItemCount(): Int {
        return datas.size;
    }
}
