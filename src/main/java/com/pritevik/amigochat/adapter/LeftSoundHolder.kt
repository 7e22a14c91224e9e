/*
 * Empty holder for others' voice rows, also ChatAdapter's fallback type.
 */
package com.pritevik.amigochat.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class LeftSoundHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
}
