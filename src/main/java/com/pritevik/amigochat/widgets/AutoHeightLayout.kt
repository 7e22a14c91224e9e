package com.pritevik.amigochat.widgets

import android.content.Context
import android.util.AttributeSet

/**
 * Base of the chat input bars: passes the soft keyboard's appearance and height to the bar, which
 * opens its panels at that height.
 */
abstract class AutoHeightLayout(context: Context, attrs: AttributeSet) : SoftKeyboardSizeWatchLayout(context, attrs),
        SoftKeyboardSizeWatchLayout.SoftKeyboardListener {

    init {
        listener = this
    }

    abstract fun onKeyboardHeightChanged(height: Int)

    open fun onKeyboardShown(height: Int) {
        onKeyboardHeightChanged(height)
    }

    open fun onKeyboardHidden() {
    }

    override fun onKeyboardShow(height: Int) = onKeyboardShown(height)

    override fun onKeyboardHide() = onKeyboardHidden()
}
