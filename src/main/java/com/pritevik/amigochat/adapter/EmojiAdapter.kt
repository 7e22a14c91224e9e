/*
 * Supplies the cells of an emoji picker grid from a list of emoji names. Each name becomes an
 * image: a drawable id looked up in the shared EmojiManager map, or the delete button for
 * EmojiManager.DELETE_NAME. Recycled cells reuse the ImageView cached in their ViewHolder tag.
 */
package com.pritevik.amigochat.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.pritevik.amigochat.R
import com.pritevik.amigochat.emoji.EmojiManager

class EmojiAdapter(context: Context, private val data: List<String>) : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)
    /**
     * Read once from the list at construction, so later changes in the list's size do not change
     * the cell count.
     */
    private var count = data.size

    override fun getCount(): Int {
        return count
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val name = data[position]
        var v: View
        val holder: ViewHolder

        // A new cell is inflated and its ImageView cached in a holder stored as the view's tag; a
        // recycled cell gets its holder back from that tag instead of searching its views again.
        if (convertView == null) {
            holder = ViewHolder()
            v = inflater.inflate(R.layout.item_face, null)
            holder.imageView = v.findViewById<View>(R.id.item_iv_face) as ImageView
            v.tag = holder
        } else {
            v = convertView
            holder = v.tag as ViewHolder
        }
        if (name == EmojiManager.DELETE_NAME) {
            val id = R.drawable.deleteemoticonbtn
            holder.imageView?.setImageResource(id)
        } else if (TextUtils.isEmpty(name)) {
            // Empty names are the padding EmojiManager adds to fill a page; clearing the image
            // keeps a recycled cell from still showing its old emoji.
            holder.imageView?.setImageDrawable(null)
        } else {
            holder.imageView?.tag = name
            holder.imageView?.let {
                val id = EmojiManager.getOrCreateInstance().emojiMap[name]
                it.setImageResource(id!!)
            }
        }
        return v
    }

    internal inner class ViewHolder {
        var imageView: ImageView? = null
    }
}
