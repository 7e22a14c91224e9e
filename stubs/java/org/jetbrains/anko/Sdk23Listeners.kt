// Stand-in for Anko (org.jetbrains.anko, not served by any registry): view listeners as lambdas.
package org.jetbrains.anko

import android.view.MotionEvent
import android.view.View

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener { l(it) }

fun View.onTouch(l: (v: View, event: MotionEvent) -> Boolean) = setOnTouchListener { v, event -> l(v, event) }

fun View.onFocusChange(l: (v: View, hasFocus: Boolean) -> Unit) = setOnFocusChangeListener { v, hasFocus -> l(v, hasFocus) }

fun View.onLongClick(l: (v: View?) -> Boolean) = setOnLongClickListener { l(it) }
