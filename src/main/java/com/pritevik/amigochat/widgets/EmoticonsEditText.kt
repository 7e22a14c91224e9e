package com.pritevik.amigochat.widgets

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.KeyEvent

/**
 * The chat text box: tells its listener of the back key before the keyboard closes, so an open
 * panel can close first.
 */
class EmoticonsEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {

    interface OnBackKeyClickListener {
        fun onBackKeyClick()
    }

    private var onBackKeyClickListener: OnBackKeyClickListener? = null

    fun setOnBackKeyClickListener(listener: OnBackKeyClickListener) {
        onBackKeyClickListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onBackKeyClickListener?.onBackKeyClick()
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
