/*
 * Empty holder for own voice rows; ChatAdapter inflates right_sound_item.
 */
package com.pritevik.amigochat.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class RightSoundHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView){
}
