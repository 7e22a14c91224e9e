/*
 * Empty holder for own image rows; ChatAdapter inflates right_image_item.
 */
package com.pritevik.amigochat.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class RightImageHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
}
