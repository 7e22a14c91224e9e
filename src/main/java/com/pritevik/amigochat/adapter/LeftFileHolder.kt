/*
 * Empty holder for others' file rows; ChatAdapter inflates left_file_item.
 */
package com.pritevik.amigochat.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class LeftFileHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
}
