/*
 * Empty holder for others' text rows; ChatAdapter inflates left_chat_item.
 */
package com.pritevik.amigochat.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class LeftTextHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
}
