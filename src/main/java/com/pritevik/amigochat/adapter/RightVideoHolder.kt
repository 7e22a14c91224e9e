/*
 * Empty holder for own video rows, using the right_image_item layout.
 */
package com.pritevik.amigochat.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class RightVideoHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
}
