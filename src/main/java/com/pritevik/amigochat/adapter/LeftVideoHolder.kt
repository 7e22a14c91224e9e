/*
 * Empty holder for others' video rows, using the left_image_item layout.
 */
package com.pritevik.amigochat.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class LeftVideoHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
}
