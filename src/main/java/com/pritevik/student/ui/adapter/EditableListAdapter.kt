/*
 * Shows a list of strings where each row has a tap action and a delete button, both passed to
 * OnItemActionListener by row index. The adapter keeps the list it was given, so the listener is
 * expected to change that same list; every action is then followed by a full redraw.
 */
package com.pritevik.student.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.pritevik.student.online.R
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

/**
 * datas is held by reference, so edits the caller makes are what getItemCount and binding see
 * after the next refresh.
 */
class EditableListAdapter(
        private val datas: MutableList<String>, val listener: OnItemActionListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class EditableViewHolder(v: View) : RecyclerView.ViewHolder(v)


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return EditableViewHolder(
                LayoutInflater
                        .from(parent?.context).inflate(R.layout.ay, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

        val bgText = holder?.itemView?.find<TextView>(R.id.gg)
        val deleteButton = holder?.itemView?.find<ImageButton>(R.id.gh)

        bgText?.text = datas[position]

        // The listener runs before the refresh, so any change it makes to datas (such as removing
        // the tapped index) is shown in the same redraw.
        holder?.itemView?.onClick {
            listener.onItemClick(position)
            notifyDataSetChanged()
        }

        // After a delete, the full refresh rebinds every row, so the positions captured by these
        // handlers shift to match the shorter list.
        deleteButton?.onClick {
            listener.onDelete(position)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = datas.size

    interface OnItemActionListener {
        fun onDelete(index: Int)

        fun onItemClick(index: Int)
    }
}
