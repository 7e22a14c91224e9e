/*
 * Shows a list of FunInfo entries as grid cells. Each cell is inflated from item_fun_chat, or a
 * recycled view is reused, and gets the entry's name as its label with its icon drawn above it.
 * Tapping the cell runs the entry's click listener.
 */
package com.pritevik.amigochat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.pritevik.amigochat.R
import com.pritevik.amigochat.model.FunInfo

/**
 * The cells of the multimedia panel: an icon over a label; a tap runs the entry's action.
 */
class FunAdapter(private val funs: List<FunInfo>) : BaseAdapter() {

    override fun getCount() = funs.size

    override fun getItem(position: Int) = funs[position]

    override fun getItemId(position: Int) = funs[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view gets its text, icon and listener set again each time, so nothing from
        // its previous entry remains.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_fun_chat, parent, false)
        val info = funs[position]
        val label = view.findViewById<TextView>(R.id.funLabel)
        label.text = info.name
        // The icon resource goes in the top slot; 0 leaves the other slots empty.
        label.setCompoundDrawablesWithIntrinsicBounds(0, info.icon, 0, 0)
        view.setOnClickListener(info.onClick)
        return view
    }
}
