/*
 * Empty holder for own file rows; ChatAdapter inflates right_file_item.
 */
package com.pritevik.amigochat.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class RightFileHolder internal constructor(view: View) : RecyclerView.ViewHolder(view){
}
