/*
 * Detects the soft keyboard by comparing, on each global layout pass, the window's visible bottom
 * with the bottom seen on the first pass. The gap is taken as the keyboard height, and a change
 * from the previous pass updates the pop flag and notifies the listener. The context must be an
 * Activity.
 */
package com.pritevik.amigochat.widgets

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

open class SoftKeyboardSizeWatchLayout : RelativeLayout {

  private var softKeyboardPop = false
  private var maxHeight = 0
  /**
   * -1 marks that no layout pass has run yet; the first pass only records the height and fires no
   * callback.
   */
  private var lastKeyboardHeight = -1
  private var keyboardHeight = -1

  var listener: SoftKeyboardListener? = null

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        val r = Rect()
        // 获取当前界面可视部分
        (context as Activity).window.decorView.getWindowVisibleDisplayFrame(r)
        // 获取屏幕的高度
        if (maxHeight == 0) maxHeight = r.bottom

        // For example, maxHeight 1920 with a visible bottom of 1100 gives 820, so
        // onKeyboardShow(820) fires; returning to 1920 gives 0, which fires onKeyboardHide. An
        // unchanged height fires nothing.
        keyboardHeight = maxHeight - r.bottom
        if (lastKeyboardHeight != -1 && lastKeyboardHeight != keyboardHeight) {
          // 如果高度不同
          if (keyboardHeight > 0) {
            setSoftKeyboradPop(true)
            listener?.onKeyboardShow(keyboardHeight)
          } else {
            setSoftKeyboradPop(false)
            listener?.onKeyboardHide()
          }
        }
        lastKeyboardHeight = keyboardHeight
      }
    })
  }

  fun isSoftKeyboardPop(): Boolean {
    return softKeyboardPop
  }

  fun setSoftKeyboradPop(softKeyboardPop: Boolean) {
    this.softKeyboardPop = softKeyboardPop
  }

  interface SoftKeyboardListener {
    fun onKeyboardShow(height: Int)
    fun onKeyboardHide()
  }
}
