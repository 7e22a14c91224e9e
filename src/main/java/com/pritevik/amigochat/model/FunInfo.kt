package com.pritevik.amigochat.model

import android.view.View

/**
 * One entry of the chat's multimedia panel: its icon, its label and what a tap does.
 */
class FunInfo(val id: Int, val icon: Int, val name: String, val onClick: View.OnClickListener)
